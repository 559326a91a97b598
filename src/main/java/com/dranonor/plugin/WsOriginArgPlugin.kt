/*
 * Answers a device-identifier request from Dart over the "ws_device_id" method on a method
 * channel. Once attached to the engine, the plugin registers itself as the handler for that
 * channel. onMethodCall replies with the Android ID, or with DeviceUtils.getUniqueDeviceId() when
 * the Android ID is null or empty. Any other method name gets the reply false. The activity
 * callbacks only store the activity and write log lines.
 */
package com.dranonor.plugin

import android.app.Activity
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/**
 * Method通道插件
 */
class WsOriginArgPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {
    /// 接受channel对象
    private var channel: MethodChannel? = null

    /// flutter engine 提供的上下文对象
    private var flutterPluginBinding: FlutterPluginBinding? = null

    /// 当前的 Activity 上下文
    private var mActivity: Activity? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        Log.d("OriginArgPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ws_origin_arg_plugin")
        // The channel is assigned on the line above, so the non-null assertion cannot fail at this
        // point.
        channel!!.setMethodCallHandler(this)
    }

    /**
     * flutter 接入端 目前只用到这一个
     */
    private val device_id_method = "ws_device_id"

    /**
     * 对外暴露方法给flutter端调用
     * call 参数信息
     * result Flutter 回调
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("OriginArgPlugin", "call method " + call.method + " arguments:" + call.arguments)
        if (call.method == device_id_method) {
            var androidID = DeviceUtils.getAndroidID()
            // isNullOrEmpty covers both a null and an empty return, and either one sends control
            // to the fallback identifier.
            if (androidID.isNullOrEmpty()) {
                androidID = DeviceUtils.getUniqueDeviceId()
            }
            result.success(androidID)
        } else {
            // An unknown method name gets false as a normal success value, not a notImplemented
            // error.
            result.success(false)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Only the handler is cleared, so later calls on the channel no longer reach this
        // instance, but the channel field keeps its reference.
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
        Log.d("OriginArgPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d("OriginArgPlugin", "onDetachedFromActivity")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }
}
