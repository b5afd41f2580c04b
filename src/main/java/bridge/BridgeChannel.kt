/*
 * A named method channel on the engine's messenger. Calls from the Dart side reach the handler as
 * BridgeCalls; the handler answers each through its Reply, which sends success as a one-item list
 * and notImplemented as an empty (null) reply, as Flutter's method codec does.
 */
package bridge

import io.flutter.plugin.common.BinaryMessenger

class BridgeChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Reply {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setHandler(handler: (BridgeCall, Reply) -> Unit) {
        messenger.setMessageHandler(name) { message, reply ->
            handler(message as BridgeCall, object : Reply {
                override fun success(result: Any?) = reply(listOf(result))
                override fun notImplemented() = reply(null)
            })
        }
    }

    /** Sends a call to the Dart side. */
    fun send(method: String, arguments: Any?) = messenger.send(name, BridgeCall(method, arguments))
}
