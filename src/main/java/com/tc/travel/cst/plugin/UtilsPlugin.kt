/*
 * Lets Dart switch the process-wide guest flag held in UserUtils through the "com.ly.mada/utils"
 * method channel. The channel is created and this handler registered on engine attach, and the
 * handler is removed on detach. Between those calls, each "setGuestMode" message updates the flag
 * that native code reads through UserUtils.isGuestMode.
 */
package com.tc.travel.cst.plugin

import android.content.Context
import com.tc.travel.cst.util.UserUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UtilsPlugin:FlutterPlugin, MethodChannel.MethodCallHandler{
    private var channel: MethodChannel? = null
    private var applicationContext: Context? = null


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.ly.mada/utils")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    /**
     * Only "setGuestMode" is acted on, and answers true; other methods are not implemented. A
     * missing isGuestMode argument leaves the current mode unchanged.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "setGuestMode") {
            val isGuestMode = call.argument<Boolean>("isGuestMode")
            if (isGuestMode != null) {
                UserUtils.setGuestMode(isGuestMode)
            }
            // Replies true even when the argument was absent, so Dart cannot tell from the reply
            // whether the flag changed.
            result.success(true)
        } else {
            result.notImplemented()
        }
    }

}
