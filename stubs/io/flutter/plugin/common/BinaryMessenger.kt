// Stand-in for the Flutter engine's messenger (the engine is a host program, not served here). It
// stands for the Dart side: it keeps each channel's handler, lets a caller invoke a method on a
// channel as Dart would, and records what the app invokes towards Dart. Values pass by value, as
// the engine's codec passes them.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()

    /** Channel name and call of each method the app invoked towards Dart, oldest first. */
    val sentToDart = mutableListOf<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    internal fun send(channel: String, call: MethodCall) {
        sentToDart.add(channel to MethodCall(call.method, copy(call.arguments)))
    }

    /** Invokes a method on the channel as Dart would; reply gets the answer. */
    fun invokeFromDart(channel: String, method: String, arguments: Any?, reply: MethodChannel.Result) {
        val handler = handlers[channel] ?: return reply.notImplemented()
        // The handler runs at once on the caller's thread here; the engine delivers Dart's calls
        // later, on the main thread.
        handler.onMethodCall(MethodCall(method, copy(arguments)), object : MethodChannel.Result {
            override fun success(result: Any?) = reply.success(copy(result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply.error(errorCode, errorMessage, copy(errorDetails))
            override fun notImplemented() = reply.notImplemented()
        })
    }

    /**
     * Unlike the engine's codec, values it cannot encode pass here unchanged instead of failing.
     */
    private fun copy(value: Any?): Any? = when (value) {
        is List<*> -> value.map(::copy)
        is Map<*, *> -> value.entries.associate { copy(it.key) to copy(it.value) }
        else -> value
    }
}
