/*
 * Stand-in for Firebase's messaging service, beside the FirebaseMessaging stand-in: the host hands
 * messages and new tokens to these callbacks.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}
