/*
 * Builds and schedules the game's push notifications. showRandomPush fills a notification with
 * text from PushDataHelper whose tap opens MainActivity above its declared parent stack. On
 * Android O and later it registers the "maxBetId" channel before posting, since a notification on
 * a missing channel is not shown there. schedulePushNotification sets a daily wake-up alarm at
 * 19:00 local time that fires AlarmReceiver.
 */
package com.alvato.maxbet.pushInfo

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder

import com.alvato.maxbet.AlarmReceiver
import com.alvato.maxbet.MainActivity
import com.alvato.maxbet.R

import java.util.Calendar

fun showRandomPush(context: Context) {

    val resultIntent = Intent(context, MainActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(context)
    stackBuilder.addParentStack(MainActivity::class.java)
    stackBuilder.addNextIntent(resultIntent)
    // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its extras.
    val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

    val pushData = PushDataHelper.getPushData()
    val notBuilder = NotificationCompat.Builder(context, "maxBetId")
        .setContentTitle(pushData.title)
        .setContentText(pushData.body)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentIntent(resultPendingIntent)

    val notification = notBuilder.build()

    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Registering an existing channel again only updates its name and description, so calling this
    // on every push is harmless.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelId = "maxBetId"
        val channel = NotificationChannel(channelId, "Max Bet Channel", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "This is MaxBetChannel"
        notificationManager.createNotificationChannel(channel)
    }

    // The fixed ID 123 makes each new push replace the one still shown.
    notificationManager.notify(123, notification)
}

fun schedulePushNotification(context: Context) {
    val alarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)
    // Same request code and intent on each call, so setRepeating replaces the earlier alarm
    // instead of adding one.
    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    // For example, called at 20:30 this gives today 19:00, which is past, so the check below moves
    // it to tomorrow.
    calendar[Calendar.HOUR_OF_DAY] = 19
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    // Past today's 19:00 the first push is tomorrow's; a time in the past would fire at once
    if (calendar.timeInMillis <= System.currentTimeMillis())
        calendar.add(Calendar.DAY_OF_MONTH, 1)

    alarmManager.setRepeating(
        AlarmManager.RTC_WAKEUP,
        calendar.timeInMillis,
        AlarmManager.INTERVAL_DAY,
        pendingIntent
    )
}
