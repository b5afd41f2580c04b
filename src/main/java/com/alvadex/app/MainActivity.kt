/*
 * Connects three named message channels to native work: toggling screenshot protection, opening or
 * sharing local files and URLs, and answering push registration after Firebase setup and, where
 * needed, the notification permission. Each channel's calls go through a companion handler that
 * takes the activity as host and answers each call once, with success or notImplemented. A
 * notification tap can arrive before the channels exist, so onCreate hands its payload to
 * dispatchTap, which holds it in pendingTap until the configureFlutterEngine override sets
 * pushChannel and sends it; later taps go through onNewIntent. A registration waiting on the
 * permission dialog is parked in pendingPermissionResult until onRequestPermissionsResult answers
 * it.
 */
package com.alvadex.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import appsetup.AppRegistry
import appsetup.FirebaseOptionsHolder
import bridge.BridgeCall
import bridge.BridgeChannel
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import java.io.File

/**
 * Host activity wiring the cross-platform message channels to native
 * facilities: screen privacy, file handoff and Firebase messaging.
 */
class MainActivity : FlutterActivity() {

    /**
     * Sets up Firebase from string resources when no app is registered yet,
     * and creates the messages notification channel.
     */
    companion object Bootstrap {
        /**
         * Request code that lets onRequestPermissionsResult recognise the answer to the dialog
         * opened by registerForPush.
         */
        private const val PERMISSION_CODE_PUSH = 4107

        /**
         * A missing or null "enabled" argument counts as true, so the screen stays protected;
         * unknown methods return right after notImplemented so success is not sent as a second
         * answer.
         */
        private fun handlePrivacyCall(
            host: MainActivity,
            call: BridgeCall,
            result: BridgeChannel.Reply,
        ) {
            when (call.method) {
                "setEnabled" -> {
                    host.privacyEnabled = call.argument("enabled") as Boolean? ?: true
                    host.updateScreenSecurity()
                }
                "setBadge" -> {
                    // Acknowledged without further action.
                }
                else -> {
                    result.notImplemented()
                    return
                }
            }
            result.success(null)
        }

        /**
         * Replies with a Boolean telling whether an activity was started; a missing path becomes
         * "", which names no existing file, so open and share then answer false.
         */
        private fun handleFilesCall(
            host: MainActivity,
            call: BridgeCall,
            result: BridgeChannel.Reply,
        ) {
            val outcome = when (call.method) {
                "open" -> host.openFile((call.argument("path") as String?).orEmpty(), sharing = false)
                "share" -> host.openFile((call.argument("path") as String?).orEmpty(), sharing = true)
                "openUrl" -> host.launchIntent(
                    Intent(Intent.ACTION_VIEW, Uri.parse(call.argument("url") as String? ?: "")),
                )
                else -> {
                    result.notImplemented()
                    return
                }
            }
            result.success(outcome)
        }

        /**
         * Unlike the other handlers, register does not answer here; registerForPush answers later,
         * possibly after a permission dialog.
         */
        private fun handlePushCall(
            host: MainActivity,
            call: BridgeCall,
            result: BridgeChannel.Reply,
        ) {
            when (call.method) {
                "register" -> host.registerForPush(result)
                "environment" -> result.success("production")
                else -> result.notImplemented()
            }
        }

        /**
         * Returns true at once when any app is already registered, so setup and channel creation
         * run at most once per process; an empty application id resource or any exception during
         * setup yields false instead of throwing to the caller.
         */
        fun ensureFirebaseReady(context: Context): Boolean {
            if (AppRegistry.getApps(context).isNotEmpty()) return true

            val applicationId = context.getString(R.string.nf_fcm_app_id)
            if (applicationId.isEmpty()) return false

            return try {
                val options = FirebaseOptionsHolder.Builder()
                    .setApplicationId(applicationId)
                    .setApiKey(context.getString(R.string.nf_fcm_api_key))
                    .setProjectId(context.getString(R.string.nf_fcm_project_id))
                    .setSenderId(context.getString(R.string.nf_fcm_sender_id))
                    .build()
                AppRegistry.initializeApp(context, options)
                createMessagesChannel(context)
                true
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Before Android O there are no notification channels, so this does nothing; on later
         * versions the channel is created only when missing, so the activity and the messaging
         * service can both call it safely every time.
         */
        fun createMessagesChannel(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
            val channelId = "alvadex_messages"
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        context.getString(R.string.nf_channel_messages),
                        NotificationManager.IMPORTANCE_HIGH,
                    ),
                )
            }
        }
    }

    /**
     * Starts true so the window is protected from onCreate on, before any setEnabled call arrives.
     */
    private var privacyEnabled = true
    /**
     * Stays null until configureFlutterEngine runs; dispatchTap treats null as the signal to hold a
     * tap.
     */
    private var pushChannel: BridgeChannel? = null
    private var pendingTap: Map<String, String>? = null
    private var pendingPermissionResult: BridgeChannel.Reply? = null

    /**
     * pushChannel must be assigned before the pending tap is flushed, otherwise dispatchTap would
     * only store the payload again.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger

        BridgeChannel(messenger, "alvadex/privacy")
            .setHandler { call, result -> handlePrivacyCall(this, call, result) }

        BridgeChannel(messenger, "alvadex/files")
            .setHandler { call, result -> handleFilesCall(this, call, result) }

        pushChannel = BridgeChannel(messenger, "alvadex/push").also {
            it.setHandler { call, result -> handlePushCall(this, call, result) }
        }

        pendingTap?.let {
            dispatchTap(it)
            pendingTap = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateScreenSecurity()
        // The host may have run configureFlutterEngine already, inside super.onCreate; dispatchTap
        // holds the tap if not.
        extractPayload(intent)?.let(::dispatchTap)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        extractPayload(intent)?.let(::dispatchTap)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is ever requested, so only the first grant result is checked; an
        // empty array, as when the request is interrupted, counts as denied.
        if (requestCode != PERMISSION_CODE_PUSH) return
        val waiting = pendingPermissionResult ?: return
        // Cleared before answering so the same reply is never answered twice and a later request
        // can park its own reply.
        pendingPermissionResult = null

        val granted = grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (granted) {
            fetchPushToken(waiting)
        } else {
            waiting.success(null)
        }
    }

    /**
     * On Android 13 and later, privacy only hides the recents screenshot and FLAG_SECURE is always
     * cleared; on older versions the flag itself is added while privacy is on and cleared when it
     * is off.
     */
    private fun updateScreenSecurity() {
        val secureFlag = WindowManager.LayoutParams.FLAG_SECURE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setRecentsScreenshotEnabled(privacyEnabled.not())
        } else if (privacyEnabled) {
            window.addFlags(secureFlag)
            return
        }
        window.clearFlags(secureFlag)
    }

    /**
     * Returns false when the file does not exist, when FileProvider rejects the path under the
     * "<package>.files" authority, or when no activity accepts the intent.
     */
    private fun openFile(path: String, sharing: Boolean): Boolean {
        val source = File(path)
        if (source.exists().not()) return false

        val shared = try {
            FileProvider.getUriForFile(this, "${packageName}.files", source)
        } catch (_: IllegalArgumentException) {
            return false
        }

        // The extension is lowercased before lookup, e.g. "Report.PDF" gives "pdf" and so
        // "application/pdf"; an unknown extension falls back to application/octet-stream.
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(source.extension.lowercase())
            ?: "application/octet-stream"

        val intent = if (sharing) {
            Intent(Intent.ACTION_SEND).apply {
                type = mime
                putExtra(Intent.EXTRA_STREAM, shared)
                // The read grant lets the receiving app open the content URI, which it could not
                // read otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let { Intent.createChooser(it, null) }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(shared, mime)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        return launchIntent(intent)
    }

    /**
     * Only ActivityNotFoundException becomes false; any other exception from startActivity
     * propagates to the caller.
     */
    private fun launchIntent(intent: Intent): Boolean = try {
        startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }

    /**
     * Answers null when Firebase cannot be set up; on Android 13 and later without
     * POST_NOTIFICATIONS the reply is parked and answered from onRequestPermissionsResult.
     */
    private fun registerForPush(reply: BridgeChannel.Reply) {
        if (!Bootstrap.ensureFirebaseReady(this)) {
            reply.success(null)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            pendingPermissionResult = reply
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                PERMISSION_CODE_PUSH,
            )
            return
        }
        fetchPushToken(reply)
    }

    /**
     * The reply gets the task's result on success, and null on task failure or when starting the
     * call throws.
     */
    private fun fetchPushToken(reply: BridgeChannel.Reply) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                reply.success(if (task.isSuccessful) task.result else null)
            }
        } catch (_: Exception) {
            reply.success(null)
        }
    }

    /**
     * Returns null unless the extras contain a String "type"; only String-valued extras are
     * copied, e.g. {type="chat", id="7", count=3} gives {type=chat, id=7}.
     */
    private fun extractPayload(intent: Intent?): Map<String, String>? {
        val extras = intent?.extras ?: return null
        val kind = extras.getString("type") ?: return null
        val collected = HashMap<String, String>()
        for (key in extras.keySet()) {
            val value = extras.get(key)
            if (value is String) {
                collected[key] = value
            }
        }
        collected["type"] = kind
        return collected
    }

    /**
     * Before configureFlutterEngine has created pushChannel, the payload replaces any earlier pending
     * one, so only the latest early tap is delivered.
     */
    private fun dispatchTap(payload: Map<String, String>) {
        val channel = pushChannel
        if (channel == null) {
            pendingTap = payload
        } else {
            channel.send("tap", payload)
        }
    }
}
