package com.alvato.maxbet

enum class SceneName {
    MENU, GAME
}
