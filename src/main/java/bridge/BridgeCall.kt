/*
 * One call on a channel: the method's name and its arguments, a map of named values or null.
 */
package bridge

data class BridgeCall(val method: String, val arguments: Any?) {
    /** The named argument, or null when it or the whole arguments map is missing. */
    fun argument(key: String): Any? = (arguments as Map<*, *>?)?.get(key)
}
