/*
 * Tests MainActivity by playing the Dart side. call() delivers a BridgeCall on the engine's
 * messenger to one of three channels and collects every reply, so a test sees a result, a
 * notImplemented, or nothing yet. Robolectric shadows record the activities started, the
 * permission requests and, through RecentsShadow, the recents-screenshot setting. Each test
 * launches a fresh activity after both @Before steps empty the push app registry and the
 * FileProvider folder cache.
 */
package com.alvadex.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import androidx.core.content.FileProvider
import appsetup.AppRegistry
import bridge.BridgeCall
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import java.io.File

/**
 * The channel names the activity registers; tests reach its handlers only through these strings.
 */
private const val PRIVACY = "alvadex/privacy"
private const val FILES = "alvadex/files"
private const val PUSH = "alvadex/push"

/** Plays the Dart side: the replies to one call, ok(value) for success(value), [null] for notImplemented. */
fun MainActivity.call(channel: String, method: String, arguments: Any? = null) =
    mutableListOf<Any?>().also { replies ->
        engine!!.dartExecutor.binaryMessenger.deliver(channel, BridgeCall(method, arguments)) { replies += it }
    }

/**
 * One success as call() returns it: success sends a one-item list and call() gathers the replies
 * into a list, so ok(5) is [[5]], notImplemented gives [null] and an empty list means no answer
 * yet.
 */
fun ok(value: Any?) = listOf(listOf(value))

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.RecentsShadow::class])
class MainActivityTest {

    /** Robolectric keeps no record of Activity.setRecentsScreenshotEnabled at SDK 35. */
    @Implements(Activity::class)
    class RecentsShadow : ShadowActivity() {
        /**
         * Null until the activity calls setRecentsScreenshotEnabled, then the last value it
         * passed.
         */
        var recentsScreenshots: Boolean? = null

        @Implementation
        fun setRecentsScreenshotEnabled(enabled: Boolean) = run { recentsScreenshots = enabled }
    }

    // setup() takes the activity through creation to resumed, so its channels exist before a test
    // calls them; the controller is kept for newIntent.
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun launched() = launch().get()

    private fun recents(activity: Activity) = Shadow.extract<RecentsShadow>(activity).recentsScreenshots

    // FirebaseMessaging issues a token only for the registry's first app, so each test starts with
    // none set up.
    @Before
    fun forgetPushSetup() = AppRegistry.apps.clear()

    /** FileProvider caches each authority's folders, and every test gets new ones. */
    @Before
    fun forgetSharedFolders() = FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }

    // Launch alone must turn recents screenshots off without setting FLAG_SECURE, and each channel
    // must already answer: setBadge with null, open without a path with false, environment with
    // production.
    @Test
    fun launchProtectsScreenAndRegistersChannels() {
        val activity = launched()
        assertEquals(false, recents(activity))
        assertEquals(0, activity.window.attributes.flags and FLAG_SECURE)
        assertEquals(ok(null), activity.call(PRIVACY, "setBadge"))
        assertEquals(ok(false), activity.call(FILES, "open"))
        assertEquals(ok("production"), activity.call(PUSH, "environment"))
    }

    @Test
    fun privacyChannelSwitchesProtection() {
        val activity = launched()
        // Trace: false turns recents screenshots on, true turns them off, and null after false
        // turns them off again, so a null enabled counts like true.
        assertEquals(ok(null), activity.call(PRIVACY, "setEnabled", mapOf("enabled" to false)))
        assertEquals(true, recents(activity))
        activity.call(PRIVACY, "setEnabled", mapOf("enabled" to true))
        assertEquals(false, recents(activity))
        activity.call(PRIVACY, "setEnabled", mapOf("enabled" to false))
        activity.call(PRIVACY, "setEnabled", mapOf("enabled" to null))
        assertEquals(false, recents(activity))
        // An unknown method answers notImplemented, recorded as [null].
        assertEquals(listOf(null), activity.call(PRIVACY, "setColor"))
    }

    @Test
    fun openStartsViewOfSharedFile() {
        val activity = launched()
        // The upper-case extension still yields application/pdf, and filesDir maps to the files
        // path under the app's FileProvider authority.
        val file = File(activity.filesDir, "Report.PDF").apply { writeText("%PDF") }
        assertEquals(ok(true), activity.call(FILES, "open", mapOf("path" to file.path)))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("content://com.alvadex.app.files/files/Report.PDF"), started.data)
        assertEquals("application/pdf", started.type)
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun filesOutsideSharedFoldersOrMissingAreRefused() {
        val activity = launched()
        // Two refused paths: a temp file outside the app's folders and a missing file in filesDir;
        // open and share both answer false and start nothing.
        val outside = File.createTempFile("outside", ".txt").apply { deleteOnExit() }
        for (path in listOf(outside.path, File(activity.filesDir, "gone.txt").path)) {
            assertEquals(ok(false), activity.call(FILES, "open", mapOf("path" to path)))
            assertEquals(ok(false), activity.call(FILES, "share", mapOf("path" to path)))
        }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareStartsChooserAroundSend() {
        val activity = launched()
        // An unknown extension falls back to application/octet-stream, and cacheDir maps to the
        // cache path.
        val file = File(activity.cacheDir, "notes.unknownext").apply { writeText("x") }
        assertEquals(ok(true), activity.call(FILES, "share", mapOf("path" to file.path)))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The file's URI and read grant sit on the SEND intent inside the chooser.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/octet-stream", send.type)
        assertEquals(
            Uri.parse("content://com.alvadex.app.files/cache/notes.unknownext"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java),
        )
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun openUrlStartsViewOrAnswersFalse() {
        val activity = launched()
        val url = "https://example.org/a?b=1"
        assertEquals(ok(true), activity.call(FILES, "openUrl", mapOf("url" to url)))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(url), started.data)
        // From here Robolectric makes startActivity throw when nothing resolves the intent, so the
        // same URL answers false.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(ok(false), activity.call(FILES, "openUrl", mapOf("url" to url)))
        assertEquals(listOf(null), activity.call(FILES, "print"))
    }

    /** Answers the permission dialog as the framework does, with these grant results. */
    private fun answerDialog(activity: Activity, vararg results: Int) {
        // The permission dialog is started for result; answering that intent is what reaches the
        // activity's permission callback.
        val dialog = shadowOf(activity).nextStartedActivityForResult.intent
        // One name per result, so a call with no results sends two empty arrays.
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, Array(results.size) { POST_NOTIFICATIONS })
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer)
    }

    @Test
    fun registerAsksPermissionThenAnswers() {
        val activity = launched()
        // While permission is asked the call stays unanswered; 4107 is the request code the test
        // requires.
        val granted = activity.call(PUSH, "register")
        assertEquals(emptyList<Any?>(), granted)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(4107, request.requestCode)
        assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // A direct callback with request code 1 must leave the call pending; only the dialog's
        // answer below replies.
        activity.onRequestPermissionsResult(1, arrayOf(POST_NOTIFICATIONS), intArrayOf(PERMISSION_GRANTED))
        assertEquals(emptyList<Any?>(), granted)
        answerDialog(activity, PERMISSION_GRANTED)
        // After the grant the single reply is a success holding a non-empty token, and the
        // messages channel exists.
        assertTrue((granted.single() as List<*>).single().toString().isNotEmpty())
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("alvadex_messages"))

        val denied = activity.call(PUSH, "register")
        assertEquals(emptyList<Any?>(), denied)
        answerDialog(activity, PERMISSION_DENIED)
        val interrupted = activity.call(PUSH, "register")
        answerDialog(activity)
        // Denied and empty answers both reply success with null, checked only after both dialogs
        // are answered.
        assertEquals(ok(null), denied)
        assertEquals(ok(null), interrupted)
    }

    @Test
    fun registerWithPermissionAnswersTokenAtOnce() {
        val activity = launched()
        // With the permission already granted, register answers within the call and never asks.
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        val token = (activity.call(PUSH, "register").single() as List<*>).single()
        assertTrue(token.toString().isNotEmpty())
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun pushEnvironmentIsProduction() {
        val activity = launched()
        assertEquals(ok("production"), activity.call(PUSH, "environment"))
        assertEquals(listOf(null), activity.call(PUSH, "unregister"))
    }

    @Test
    fun tapsReachDartSideOnceChannelsExist() {
        val launchIntent = Intent().putExtra("type", "chat").putExtra("id", "7").putExtra("count", 3)
        val controller = launch(launchIntent)
        // sent is the messenger's own list, so later sends show up in it.
        val sent = controller.get().engine!!.dartExecutor.binaryMessenger.sent
        // Only type and id reach the tap; count, an Int extra, is not in the map.
        assertEquals(listOf(PUSH to BridgeCall("tap", mapOf("type" to "chat", "id" to "7"))), sent)
        // An intent without a type sends no tap, so sent keeps one entry; one with only type sends
        // a map with just that key.
        controller.newIntent(Intent().putExtra("id", "8"))
        assertEquals(1, sent.size)
        controller.newIntent(Intent().putExtra("type", "news"))
        assertEquals(PUSH to BridgeCall("tap", mapOf("type" to "news")), sent.last())
    }
}
