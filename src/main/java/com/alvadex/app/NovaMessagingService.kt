/*
 * Turns each received message into a high-importance notification that reopens MainActivity with
 * the message data as extras, which MainActivity can then forward as a tap.
 */
package com.alvadex.app

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Converts incoming FCM payloads into local notifications.
 */
class NovaMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The token is requested on demand over the push channel.
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val embedded = message.notification
        // Without a title from the notification part or the data, the message is dropped and
        // nothing is shown.
        val title = embedded?.title ?: message.data["title"] ?: return
        val body = embedded?.body ?: message.data["body"] ?: ""

        MainActivity.Bootstrap.createMessagesChannel(this)

        val launchIntent = Intent(this, MainActivity::class.java).apply {
            // With an existing MainActivity on top, these flags route the intent to onNewIntent
            // instead of creating a new instance.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            for ((key, value) in message.data) putExtra(key, value)
        }
        // Using the data's hash as request code keeps different payloads apart, while
        // FLAG_UPDATE_CURRENT refreshes extras for identical ones.
        val contentIntent = PendingIntent.getActivity(
            this,
            message.data.hashCode(),
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, "alvadex_messages")
            .setSmallIcon(R.drawable.ic_stat_alvadex)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent)
            .build()

        try {
            // Messages sharing a "company" value reuse one notification id and replace each other;
            // messages without one all share id 1.
            NotificationManagerCompat.from(this).notify(message.data["company"]?.hashCode() ?: 1, notification)
        } catch (_: SecurityException) {
            // Notification permission not granted.
        }
    }
}
