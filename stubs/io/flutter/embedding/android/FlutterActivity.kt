/*
 * Stand-in for Flutter's FlutterActivity (see io.flutter.plugin.common.BinaryMessenger): makes the
 * engine, lets the app configure it, attaches the plugins to this activity and hands them results.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.systemchannels.PlatformChannel

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        // The engine's own clipboard answers, read from Android's clipboard.
        val clipboard = getSystemService(ClipboardManager::class.java)!!
        engine.platformChannel.setPlatformMessageHandler(object : PlatformChannel.PlatformMessageHandler {
            override fun getClipboardData() = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)?.coerceToText(this@FlutterActivity)

            override fun clipboardHasStrings() = clipboard.hasPrimaryClip()
        })
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    /** As in Flutter, registers the plugins of the generated registrant, found by name. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, flutterEngine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        flutterEngine?.plugins?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        flutterEngine?.plugins?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.removeAll()
        super.onDestroy()
    }
}
