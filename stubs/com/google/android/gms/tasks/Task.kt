/*
 * Stand-in for Play services' Task, beside the FirebaseMessaging stand-in: an already finished task,
 * successful when it has a result; listeners run at once.
 */
package com.google.android.gms.tasks

class Task<T>(val result: T?) {
    val isSuccessful get() = result != null

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> = apply { listener(this) }
}
