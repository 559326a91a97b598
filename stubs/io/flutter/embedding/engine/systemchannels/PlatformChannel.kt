/*
 * Stand-in for Flutter's `flutter/platform` system channel (see io.flutter.plugin.common.BinaryMessenger):
 * answers Dart's clipboard reads through the platform message handler that the engine sets.
 */
package io.flutter.embedding.engine.systemchannels

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class PlatformChannel(messenger: BinaryMessenger) {
    private var platformMessageHandler: PlatformMessageHandler? = null

    init {
        MethodChannel(messenger, "flutter/platform").setMethodCallHandler { call, result ->
            val handler = platformMessageHandler
            // Flutter also handles Clipboard.setData, SystemChrome and more here; this answers
            // other methods notImplemented and ignores getData's format.
            when (call.method) {
                "Clipboard.getData" -> result.success(handler?.getClipboardData()?.let { mapOf("text" to it.toString()) })
                "Clipboard.hasStrings" -> result.success(mapOf("value" to (handler?.clipboardHasStrings() ?: false)))
                else -> result.notImplemented()
            }
        }
    }

    fun setPlatformMessageHandler(handler: PlatformMessageHandler?) {
        platformMessageHandler = handler
    }

    interface PlatformMessageHandler {
        fun getClipboardData(): CharSequence?
        fun clipboardHasStrings(): Boolean
    }
}
