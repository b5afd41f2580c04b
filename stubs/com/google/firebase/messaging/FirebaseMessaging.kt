/*
 * Stand-in for Firebase messaging, playing the push service that can't be reached from here. The
 * token is issued once for the default app that appsetup.AppRegistry holds; while none is set up
 * the task fails.
 */
package com.google.firebase.messaging

import appsetup.AppRegistry
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var issued: String? = null

    val token: Task<String>
        get() {
            val app = AppRegistry.apps.firstOrNull() ?: return Task(null)
            return Task(issued ?: "${app.senderId}:${UUID.randomUUID()}".also { issued = it })
        }

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance(): FirebaseMessaging = instance
    }
}
