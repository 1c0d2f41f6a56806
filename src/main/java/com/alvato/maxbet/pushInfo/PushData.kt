package com.alvato.maxbet.pushInfo

data class PushData (val items: MutableList<PushDataEntity>)
