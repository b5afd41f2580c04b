/*
 * Stand-in for Firebase's push message: its data and an optional notification part with its title
 * and body.
 */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
