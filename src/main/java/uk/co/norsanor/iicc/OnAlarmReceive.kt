/*
 * Reacts to prayer alarm broadcasts by alerting the user, either with a notification or by opening
 * the azan screen. onReceive reads the id, title and body extras. It uses the id's range to choose
 * which prayer's setting to read from the options preferences, and it tells sendNotification
 * whether that prayer is set to alert-only. Nothing is shown when the title extra is missing.
 * sendNotification posts a high-priority alarm notification when the prayer is alert-only or the
 * device runs Android 10 or later; otherwise it starts the azan screen directly.
 */
package uk.co.norsanor.iicc

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

class OnAlarmReceive : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var prefsOptions = context.getSharedPreferences("options", Context.MODE_PRIVATE)

        var idStr = intent.getStringExtra("id")
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("body")
        // A missing id skips the preference lookup and counts as not alert-only.
        val id = idStr?.toInt()

        // the id's range tells which prayer the alarm belongs to
        val isAlertOnly = if (id != null)
            // Each prayer owns the ids with a tens digit from 1 to 5 and a units digit from 0 to
            // 7. For example, id 42 falls in 40..47, so the maghrib option decides, and only the
            // stored string "1" means alert-only.
            when(id) {
                in 10..17 -> prefsOptions.getString("fajr", "0") == "1"
                in 20..27 -> prefsOptions.getString("zuhr", "0") == "1"
                in 30..37 -> prefsOptions.getString("asr", "0") == "1"
                in 40..47 -> prefsOptions.getString("maghrib", "0") == "1"
                in 50..57 -> prefsOptions.getString("isha", "0") == "1"
                else -> prefsOptions.getString("", "0") == "1"
            }
        else false
        if (title != null) sendNotification(context, title, content, idStr, isAlertOnly)
    }

    // alert only: display notification on the screen; otherwise open the azan screen
    private fun sendNotification(
        context: Context,
        title: String,
        content: String?,
        id: String?,
        isAlertOnly: Boolean
    ) {

        // Android 10 and later block activity starts from the background: there the azan screen
        // opens through the notification's full-screen intent.
        if (isAlertOnly || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            // The current time, truncated to Int, serves as both the request code and the
            // notification id. Alarms posted at different moments therefore normally get their own
            // PendingIntent and their own notification.
            val requestCode = System.currentTimeMillis().toInt()
            // The if/else chooses the intent. Alert-only taps go to SplashActivity with
            // CLEAR_TOP|SINGLE_TOP; all others go to AzanActivity. The title and subtitle extras
            // are added only to the AzanActivity intent.
            val pendingIntent = PendingIntent.getActivity(
                context, requestCode, if (isAlertOnly) intent else Intent(context, AzanActivity::class.java)
                    .putExtra("title", title).putExtra("subtitle", content),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Alert-only and full azan alarms use separate channels because on Android 8 and later
            // the sound belongs to the channel, not to the notification.
            val channel_id = if (isAlertOnly) "azan_alert" else "azan"
            val channel_name = if (isAlertOnly) "Azan (Alert Only)" else "Azan"
            // AudioAttributes.CONTENT_TYPE_SONIFICATION, USAGE = USAGE_NOTIFICATION
            val alertOnlyAlarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Builds an android.resource URI that points to the bundled azan30s raw sound;
            // alert-only alarms use the default notification tone instead.
            val azan30 = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.azan30s)
            val alarmSound: Uri = if (isAlertOnly) alertOnlyAlarmTone else azan30


            val notificationBuilder = NotificationCompat.Builder(context, channel_id)

                .setSmallIcon(R.drawable.ic_stat_logo) //a resource for your custom small icon
                .setContentTitle(title) //the "title" value you sent in your notification
                .setContentText(content) //ditto
              .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true) //dismisses the notification on click
                .setSound(alarmSound)
                .setColor(context.getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent)
                .setChannelId(channel_id)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
            // Only the full azan case gets a full-screen intent, which can open AzanActivity over
            // the lock screen or show it as a heads-up.
            if (!isAlertOnly) notificationBuilder.setFullScreenIntent(pendingIntent, true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                // Creating a channel that already exists does not change its sound or importance,
                // so each channel id keeps the settings from the first time it was created.
                val channel = NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH)
                channel.setSound(alarmSound, attributes)
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(requestCode, notificationBuilder.build())
        }
        else {
            // Before Android 10, alarms that are not alert-only open the azan screen directly.
            // NEW_TASK is needed because a receiver's context is not an activity.
            val intent = Intent(context, AzanActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("title", title)
            intent.putExtra("subtitle", content)
            context.startActivity(intent)
        }
    }
}
