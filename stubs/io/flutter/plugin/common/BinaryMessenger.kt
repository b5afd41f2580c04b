/*
 * Stand-in for Flutter's messenger (Flutter's engine is not served here): passes plain objects
 * between native code and the Dart side, which the start's example and the tests play.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    /** What native code sent to the Dart side, as (channel, message), oldest first. */
    val sent = ArrayList<Pair<String, Any?>>()

    fun setMessageHandler(channel: String, handler: (Any?, (Any?) -> Unit) -> Unit) {
        handlers[channel] = handler
    }

    fun send(channel: String, message: Any?) {
        sent += channel to message
    }

    /** The Dart side sends a message; reply gets the answer, null when no handler is set. */
    fun deliver(channel: String, message: Any?, reply: (Any?) -> Unit) {
        handlers[channel]?.invoke(message, reply) ?: reply(null)
    }
}
