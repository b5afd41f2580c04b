/*
 * Stand-in for Firebase's push message (not served here): its data and an optional notification
 * part, whose c() is the title and a() the body.
 */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(private val title: String?, private val body: String?) {
        fun c() = title
        fun a() = body
    }
}
