/*
 * Stand-in for the helper of the app's webview plugin (tc_flutter_webview), which no registry serves:
 * holds the host activity's delegate and the webview's own result listeners, which MainActivity asks
 * before Flutter's plugins.
 */
package com.flutter.tc_flutter_webview

import io.flutter.plugin.common.PluginRegistry

class TcFlutterWebviewHelp private constructor() {
    var webViewDelegate: TcWebViewDelegate? = null
    val activityResultListeners = ArrayList<PluginRegistry.ActivityResultListener>()
    val permissionsResultListeners = ArrayList<PluginRegistry.RequestPermissionsResultListener>()

    companion object {
        private val instance = TcFlutterWebviewHelp()

        @JvmStatic
        fun getInstance() = instance
    }
}
