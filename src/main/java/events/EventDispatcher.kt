/*
 * Each call maps to one fixed Dart method name. sendPayResult and dispatch both invoke onPayResult
 * with the result map as arguments.
 */
package events

import io.flutter.plugin.common.MethodChannel

/**
 * Sends the app's events to Dart over the channel that MainActivity sets; with no channel set,
 * nothing is sent.
 */
object EventDispatcher {
    private var channel: MethodChannel? = null

    /**
     * A later call replaces the channel, so events go to the most recent one set.
     */
    fun setChannel(channel: MethodChannel) {
        this.channel = channel
    }

    fun notifyImagesShared() {
        channel?.invokeMethod("onImagesShared", null)
    }

    fun notifyPermissionMissing() {
        channel?.invokeMethod("onPermissionMissing", null)
    }

    fun sendPayResult(result: Map<String, Any?>) = dispatch(result)

    fun dispatch(result: Map<*, *>) {
        channel?.invokeMethod("onPayResult", result)
    }
}
