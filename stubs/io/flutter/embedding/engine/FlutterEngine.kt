/* Stand-in for the Flutter engine (see io.flutter.plugin.common.BinaryMessenger); no Dart runs here. */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.embedding.engine.systemchannels.PlatformChannel
import io.flutter.plugin.common.BinaryMessenger

/**
 * Flutter's engine also sets up rendering and many more system channels.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformChannel = PlatformChannel(dartExecutor.binaryMessenger)
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
