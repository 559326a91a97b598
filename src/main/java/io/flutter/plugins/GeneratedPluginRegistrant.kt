package io.flutter.plugins

import com.dranonor.plugin.WsOriginArgPlugin
import com.tc.flutter.tc_traffic_flutter_upgrade.TcTrafficFlutterUpgradePlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * Registers the plugins of the app's Flutter packages; Flutter's tool generates this file, and
 * FlutterActivity.configureFlutterEngine calls it by name.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(WsOriginArgPlugin())
        flutterEngine.plugins.add(TcTrafficFlutterUpgradePlugin())
    }
}
