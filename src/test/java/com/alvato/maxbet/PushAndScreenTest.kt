/*
 * Checks the daily push chain and the FirebaseMessaging activity under Robolectric.
 * schedulePushNotification must leave one alarm that repeats daily from the next 19:00:00. Firing
 * that alarm's PendingIntent must post one notification on the maxBetId channel, and tapping it
 * opens MainActivity.
 */
package com.alvato.maxbet

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.NotificationCompat
import com.alvato.maxbet.pushInfo.schedulePushNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PushAndScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun dailyAlarmPostsRandomPushThatOpensLauncher() {
        schedulePushNotification(app)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val now = System.currentTimeMillis()
        // The first trigger falls within the next day, so if 19:00 has already passed today it
        // must move to tomorrow. The calendar check pins it to 19:00:00 in the default time zone.
        assertTrue(alarm.triggerAtMs in now..now + AlarmManager.INTERVAL_DAY)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(19, 0, 0), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], at[Calendar.SECOND]))

        // send delivers the alarm's PendingIntent; idling the main looper lets the receiver run
        // and post its notification.
        alarm.operation!!.send()
        shadowOf(app.mainLooper).idle()

        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        assertEquals("maxBetId", notification.channelId)
        assertEquals("Занос дня. А тебе слабо?", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        // The text is random. The name must be word characters, the amount digits with commas, and
        // anything may follow.
        assertTrue(Regex("Игрок \\w+ сегодня сорвал куш и вывел [\\d,]+ руб\\. (.|\\n)*")
            .matches(notification.extras.getString(NotificationCompat.EXTRA_TEXT)!!))
        // The last intent saved on the content PendingIntent names MainActivity, so tapping the
        // notification opens the launcher activity.
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntents.last().component!!.className)
    }

    @Test
    fun firebaseMessagingScreenOpens() {
        val activity = Robolectric.buildActivity(FirebaseMessaging::class.java).setup().get()
        assertFalse(activity.isFinishing)
    }
}
