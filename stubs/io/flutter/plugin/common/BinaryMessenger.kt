/*
 * Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves; the engine is a
 * host and is not rebuilt. The messenger carries method calls between the app and the Dart side
 * in-process: the Dart side is whoever calls callFromDart (the start, tests).
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Every call the app has sent to the Dart side, in order, as (channel, call). */
    val sentToDart = ArrayList<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun sendToDart(channel: String, call: MethodCall) {
        sentToDart.add(channel to call)
    }

    /**
     * Calls a channel method as Dart does. Returns null when no handler is set on the channel (Dart
     * would get a missing-plugin error), else the reply, which fills when the app answers.
     */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Reply? {
        val handler = handlers[channel] ?: return null
        return Reply().also { handler.onMethodCall(MethodCall(method, arguments), it) }
    }

    /** The Dart side's view of one call's reply. As in Flutter, a second answer throws. */
    class Reply : MethodChannel.Result {
        var answered = false
            private set
        var notImplemented = false
            private set
        var value: Any? = null
            private set

        override fun success(result: Any?) {
            answer()
            value = result
        }

        override fun notImplemented() {
            answer()
            notImplemented = true
        }

        private fun answer() {
            check(!answered) { "Reply already submitted" }
            answered = true
        }

        override fun toString() = when {
            !answered -> "no reply"
            notImplemented -> "not implemented"
            else -> "reply: $value"
        }
    }
}
