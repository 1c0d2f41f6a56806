package com.alvato.maxbet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alvato.maxbet.pushInfo.showRandomPush

// Receives the daily alarm set by schedulePushNotification and shows a random push
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        showRandomPush(context)
    }
}
