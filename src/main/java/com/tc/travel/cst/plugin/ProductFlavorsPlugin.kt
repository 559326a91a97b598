/*
 * Exposes the app's channel meta-data to Dart over the "flutter_product_flavors_plugin" method
 * channel. Attaching to the engine stores the binding and registers this object as the handler; a
 * "product_flavors_info" call then reads channelName and channelNumber from the manifest meta-data
 * through the stored application context and replies with a map of strings. The activity callbacks
 * only log, so the plugin works without an activity.
 */
package com.tc.travel.cst.plugin

import android.content.pm.PackageManager
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 获取渠道包信息的插件
 * */
class ProductFlavorsPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    /**
     * Dart must send this method name to receive the channel map; any other name is answered with
     * false instead of an error.
     */
    private val product_flavors_method: String = "product_flavors_info"
    private val TAG: String = "ProductFlavorsPlugin"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_product_flavors_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "call method ${call.method} arguments:${call.arguments}")
        if (call.method == product_flavors_method) {
            result.success(getProductFlavorsInfo())
        } else {
            result.success(false)
        }
    }

    private fun getProductFlavorsInfo(): HashMap<String, String> {
        // Both values come from the binding stored in onAttachedToEngine; before attachment they
        // are null, and the safe calls below then give null meta-data rather than throwing.
        val packageManager: PackageManager? = flutterPluginBinding?.applicationContext?.packageManager
        val packageName: String? = flutterPluginBinding?.applicationContext?.packageName

        val hashMap = HashMap<String, String>()
        try {
            val ai = packageManager?.getApplicationInfo(
                packageName ?: "",
                PackageManager.GET_META_DATA
            )
            val bundle = ai?.metaData
            val channelName = bundle?.getString("channelName")
            // Bundle.getInt returns 0 when the key is absent, so a missing channelNumber reports
            // "0", while a null bundle gives null here.
            val channelNumber = bundle?.getInt("channelNumber")
            // Calling toString on a null value stores the text "null", so no meta-data at all
            // yields channelName "null" and channelNumber "null"; the "tc" and "-1" defaults apply
            // only when the lookup throws.
            hashMap["channelName"] = channelName.toString()
            hashMap["channelNumber"] = channelNumber.toString()
            Log.i(TAG, "channelName $channelName channelNumber $channelNumber")
        } catch (e: Exception) {
            e.printStackTrace()
            hashMap["channelName"] = "tc"
            hashMap["channelNumber"] = "-1"
            Log.e(TAG, "e $e")
        }
        return hashMap
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the stored binding stays referenced.
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "onAttachedToActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity")
    }
}
