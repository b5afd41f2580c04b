/*
 * Tests how NovaMessagingService turns a push message into a notification and how tapping it
 * reopens MainActivity. Title and body come from the message's notification part or from its data,
 * the notification id from the company value, and a message with no title posts nothing. The
 * posted notification's content intent, fed to a running activity through newIntent, must send the
 * whole data map to the Dart side as a tap.
 */
package com.alvadex.app

import android.app.Notification
import android.app.NotificationManager
import bridge.BridgeCall
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NovaMessagingServiceTest {
    /**
     * JUnit builds a new test object per test, so each test gets its own created service.
     */
    private val service = Robolectric.buildService(NovaMessagingService::class.java).create().get()
    private val posted = shadowOf(service.getSystemService(NotificationManager::class.java)!!)

    @Test
    fun messagePostsNotificationThatReopensApp() {
        val data = mapOf("type" to "chat", "company" to "acme")
        service.onMessageReceived(RemoteMessage(data, RemoteMessage.Notification("Hello", "World")))
        // The notification id is the company value's hashCode, so messages of one company share
        // one notification.
        val shown = posted.getNotification("acme".hashCode())
        assertEquals("alvadex_messages", shown.channelId)
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("World", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("World", shown.extras.getString(Notification.EXTRA_BIG_TEXT))
        assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags and Notification.FLAG_AUTO_CANCEL)
        @Suppress("DEPRECATION")
        assertEquals(Notification.PRIORITY_HIGH, shown.priority)
        assertEquals(R.drawable.ic_stat_alvadex, shown.smallIcon.resId)

        // The saved intent behind the content PendingIntent is what a tap would deliver to the
        // activity.
        val reopen = shadowOf(shown.contentIntent).savedIntent
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.newIntent(reopen)
        assertEquals(listOf("alvadex/push" to BridgeCall("tap", data)), controller.get().engine!!.dartExecutor.binaryMessenger.sent)
    }

    @Test
    fun dataTitleAndCompanyChooseTheNotification() {
        // Trace: A and B share company c, so B replaces A under c's id; B has no body, so its text
        // is empty; the untitled third message posts nothing, leaving one notification.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "A", "body" to "1", "company" to "c")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "B", "company" to "c")))
        service.onMessageReceived(RemoteMessage(mapOf("body" to "no title")))
        assertEquals(1, posted.size())
        val shown = posted.getNotification("c".hashCode())
        assertEquals("B", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        service.onMessageReceived(RemoteMessage(mapOf("title" to "C")))
        // With no company, the id is 1.
        assertEquals("C", posted.getNotification(1).extras.getString(Notification.EXTRA_TITLE))
    }
}
