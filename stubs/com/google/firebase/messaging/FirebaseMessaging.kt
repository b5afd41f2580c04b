/*
 * Stand-in for Firebase messaging (not served here), playing the push service: l() is the
 * instance, o() its token task. The token is issued once for the default app that
 * appsetup.AppRegistry holds; while none is set up the task fails.
 */
package com.google.firebase.messaging

import appsetup.AppRegistry
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var token: String? = null

    fun o(): Task<String> {
        val app = AppRegistry.apps.firstOrNull() ?: return Task(null)
        return Task(token ?: "${app.senderId}:${UUID.randomUUID()}".also { token = it })
    }

    companion object {
        private val instance = FirebaseMessaging()
        fun l(): FirebaseMessaging = instance
    }
}
