/*
 * Stand-in for androidx.core's NotificationCompat (not served here), handing on to the framework's
 * Notification.Builder: u small icon, k title, j text, f auto-cancel, s priority, i content
 * intent; c_2 is the big text style, h its text.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class NotificationCompat {
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun u(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun k(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun j(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setStyle(style: c_2) = apply { builder.setStyle(style.style) }
        fun f(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        @Suppress("DEPRECATION")
        fun s(priority: Int) = apply { builder.setPriority(priority) }
        fun i(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun build(): Notification = builder.build()
    }

    class c_2 {
        internal val style = Notification.BigTextStyle()
        fun h(text: CharSequence?) = apply { style.bigText(text) }
    }
}
