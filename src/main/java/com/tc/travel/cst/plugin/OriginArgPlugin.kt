/*
 * Answers two Dart calls on "origin_arg_plugin_cst". The first returns a cached unique device id.
 * The second returns a device id together with a label for the kind of identifier it is. The
 * second path needs an attached activity: it hands off to OAuthHelper, whose callback runs
 * deviceIdAndType, and that method tries identifiers in a fixed order after a 500 ms UI-thread
 * delay. Every outcome of that path ends in resultDeviceIdAndType, which wraps the reply so that a
 * failed reply is reported to Dart instead of thrown. The activity callbacks only keep mActivity
 * current.
 */
package com.tc.travel.cst.plugin

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import androidx.annotation.NonNull

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThreadUtils
import com.tc.travel.cst.util.DeviceIdUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class OriginArgPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {

    private val device_id_method = "device_id"
    private val device_id_and_type = "device_id_and_type"
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPluginBinding? = null
    /**
     * Caches the first non-null getUniqueDeviceId result for this plugin instance. While it stays
     * null, each device_id call computes it again.
     */
    private var deviceId:String? = null
    /**
     * Set on attach and reattach, cleared on every detach; both device_id_and_type paths read it.
     */
    var mActivity: Activity? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        Log.d("OriginArgPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "origin_arg_plugin_cst")
        channel?.setMethodCallHandler(this)
    }


    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        Log.d("OriginArgPlugin", "call method ${call.method} arguments:${call.arguments}")
        if (device_id_method == call.method) {
            if (deviceId == null) {
                deviceId = DeviceUtils.getUniqueDeviceId()
            }
            result.success(deviceId)
        } else if (device_id_and_type == call.method) {
            mActivity?.let {
                // The reply is sent from the OAuthHelper callback, through deviceIdAndType. With no
                // activity attached, both fields are empty strings.
                OAuthHelper.init(it) { oAuthResult ->
                    Log.d("OriginArgPlugin", "oAuthResult: $oAuthResult")
                    deviceIdAndType(result, oAuthResult)
                }
            } ?: resultDeviceIdAndType(result, "", "")
        } else {
            // Unknown method names get false rather than notImplemented.
            result.success(false)
        }
    }

    private fun deviceIdAndType(result: Result, oAuthResult: OAuthHelper.OAuthResult) {
        // The activity is checked again because it may have been detached before the OAuthHelper
        // callback ran; with none, the reply is two empty strings.
        mActivity?.let { fActivity ->
            if (!DeviceIdUtils.isInitTalkingDataSDK) {
                Log.d("OriginArgPlugin", "initTalkingDataSDK 开始")
                DeviceIdUtils.initTalkingDataSDK(fActivity.applicationContext)
                Log.d("OriginArgPlugin", "initTalkingDataSDK 结束")
            }
            // The lookup runs on the UI thread 500 ms later, and the Dart result stays pending
            // until then.
            ThreadUtils.runOnUiThreadDelayed({
                try {
                    // 获取OAID
                    val oaid = oAuthResult.oaid
                    Log.d("OriginArgPlugin", "获取OAID: $oaid")
                    // Order is OAID, IMEI, Android ID, then the unique device id, and the first
                    // non-empty value wins. For example, an empty OAID and a non-empty IMEI give
                    // {deviceId: that IMEI, deviceIdType: "imei"}.
                    if (oaid != null && !TextUtils.isEmpty(oaid)) {
                        resultDeviceIdAndType(result, oaid, "oaid")
                        return@runOnUiThreadDelayed
                    }
                    //获取IMEI
                    val imei = DeviceIdUtils.getMEIDByReflect(fActivity)
                    Log.d("OriginArgPlugin", "获取imei: $imei")
                    // TextUtils.isEmpty treats null as empty, so a null IMEI falls through to the
                    // next source.
                    if (!TextUtils.isEmpty(imei)) {
                        resultDeviceIdAndType(result, imei, "imei")
                        return@runOnUiThreadDelayed
                    }
                    //获取androidId
                    val androidId = DeviceIdUtils.getAndroidId(fActivity)
                    Log.d("OriginArgPlugin", "获取AndroidId: $androidId")
                    if (androidId != null && !TextUtils.isEmpty(androidId)) {
                        resultDeviceIdAndType(result, androidId, "androidId")
                        return@runOnUiThreadDelayed
                    }
                    //获取deviceId
                    val deviceId = DeviceUtils.getUniqueDeviceId()
                    Log.d("OriginArgPlugin", "获取deviceId: $deviceId")
                    if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
                        resultDeviceIdAndType(result, deviceId, "deviceId")
                        return@runOnUiThreadDelayed
                    }
                    Log.e("OriginArgPlugin", "获取deviceId失败!!")
                    // When every source is empty, the reply is the same pair of empty strings as
                    // on failure.
                    resultDeviceIdAndType(result, "", "")
                } catch (e: Exception) {
                    Log.e("OriginArgPlugin", "获取deviceId失败!!$e")
                    // Any exception during the lookup still produces a reply, so the Dart call
                    // never stays pending on this path.
                    resultDeviceIdAndType(result, "", "")
                }
            }, 500)
        } ?: resultDeviceIdAndType(result, "", "")
    }

    private fun resultDeviceIdAndType(
        result: Result,
        deviceId: String,
        deviceIdType: String
    ) {
        // Both keys are always set, with empty strings meaning no identifier was found.
        val map = HashMap<String, Any>()
        map["deviceId"]= deviceId
        map["deviceIdType"]= deviceIdType
        ignoreIllegalState {
            result.success(map)
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
        mActivity = binding.activity
        Log.d("OriginArgPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        mActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
        mActivity = binding.activity
    }

    override fun onDetachedFromActivity() {
        Log.d("OriginArgPlugin", "onDetachedFromActivity")
        mActivity = null
    }

    /**
     * Catches every Exception, not only IllegalStateException. Instead of rethrowing, it sends the
     * exception text to Dart as an "origin_arg_plugin_error" call.
     */
    private fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn()
        } catch (ex: Exception) {
            Log.d("OriginArgPlugin", "捕获 Reply already submitted 异常问题")
            channel?.invokeMethod("origin_arg_plugin_error", "Android原生异常 e:$ex")
        }
    }
}
