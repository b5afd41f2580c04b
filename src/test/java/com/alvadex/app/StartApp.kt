/*
 * The start (mvn -q test -Dtest=StartApp): runs the app under Robolectric, plays the Dart side.
 */
package com.alvadex.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the app's flows once under Robolectric and prints each reply instead of asserting.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val launch = Intent().putExtra("type", "chat").putExtra("id", "7")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Granted after launch but before register, so register answers with a token at once.
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        val report = File(activity.filesDir, "Report.pdf").apply { writeText("%PDF") }

        println("privacy setEnabled false -> " + activity.call("alvadex/privacy", "setEnabled", mapOf("enabled" to false)))
        println("files open ${report.name} -> " + activity.call("alvadex/files", "open", mapOf("path" to report.path)))
        // The view intent that open started.
        println("  started: " + shadowOf(activity).nextStartedActivity)
        println("push register -> " + activity.call("alvadex/push", "register"))
        // Holds the tap sent for the launch intent's type and id.
        println("sent to Dart: " + activity.engine!!.dartExecutor.binaryMessenger.sent)

        val service = Robolectric.buildService(NovaMessagingService::class.java).create().get()
        // A data-only message: title and body come from data, and with no company it is posted
        // under id 1.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Hello", "body" to "A new message", "type" to "chat")))
        for (shown in shadowOf(service.getSystemService(NotificationManager::class.java)!!).allNotifications) {
            println("notification in ${shown.channelId}: ${shown.extras.getString(Notification.EXTRA_TITLE)} / " +
                shown.extras.getString(Notification.EXTRA_TEXT))
        }
    }
}
