/*
 * Robolectric tests for the prayer alarm receiver. alarm broadcasts an intent with id, title and
 * body and then idles the main looper so the receiver has run before the asserts; option stores
 * one prayer's choice in the "options" preferences. They check that option "1" posts a plain alert
 * that opens SplashActivity, that otherwise a full-screen notification opens AzanActivity with
 * title and body, and that a missing title posts nothing.
 */
package uk.co.norsanor.iicc

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.RingtoneManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnAlarmReceiveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(notificationManager)

    private fun alarm(id: String, title: String?) {
        app.sendBroadcast(Intent(app, OnAlarmReceive::class.java)
            .putExtra("id", id).putExtra("title", title).putExtra("body", "Time for prayer"))
        // sendBroadcast only queues the delivery; idling the looper runs onReceive now.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun option(prayer: String, value: String) =
        app.getSharedPreferences("options", 0).edit().putString(prayer, value).commit()

    @Test
    fun alertOnlyPostsANotificationThatOpensTheApp() {
        // Id 23 falls in zuhr's block, so zuhr's option "1" picks the plain alert.
        option("zuhr", "1")
        alarm("23", "Zuhr")
        val notification = notifications.allNotifications.single()
        assertEquals("azan_alert", notification.channelId)
        assertEquals("Zuhr", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Time for prayer", notification.extras.getString(Notification.EXTRA_TEXT))
        // The alert channel rings with the default notification sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            notificationManager.getNotificationChannel("azan_alert").sound)
        assertEquals(SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // No activity starts directly; the notification is the only way into the app.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun otherwiseTheAzanScreenOpensWithTitleAndBody() {
        alarm("23", "Zuhr")
        // the screen opens through the notification's full-screen intent, as the app is in background
        val notification = notifications.allNotifications.single()
        assertEquals("azan", notification.channelId)
        var intent = shadowOf(notification.fullScreenIntent).savedIntent
        val azan = Robolectric.buildActivity(AzanActivity::class.java, intent).setup().get()
        assertEquals("Zuhr", azan.supportActionBar!!.title)
        assertEquals("Time for prayer", azan.supportActionBar!!.subtitle)

        // zuhr's option does not reach an id in fajr's block
        option("zuhr", "1")
        alarm("13", "Fajr")
        // last() takes the Fajr notification, since the Zuhr one from before is still posted.
        intent = shadowOf(notifications.allNotifications.last().fullScreenIntent).savedIntent
        assertEquals(AzanActivity::class.java.name, intent.component!!.className)
        assertTrue(notifications.allNotifications.none { it.channelId == "azan_alert" })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutATitleNothingHappens() {
        alarm("23", null)
        // The option set between the two calls shows that neither path posts anything without a
        // title.
        option("zuhr", "1")
        alarm("23", null)
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
