package com.alvato.maxbet

import android.support.v7.app.AppCompatActivity

class FirebaseMessaging : AppCompatActivity()
