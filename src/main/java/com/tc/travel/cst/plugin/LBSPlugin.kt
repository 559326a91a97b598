/*
 * Bridges a Flutter method channel to a location manager: Dart can set the privacy consent flag,
 * ask for location permissions, start or stop continuous updates, or fetch one fresh fix. Engine
 * attach creates the channel and the manager, and activity attach supplies the Activity that
 * permission requests need. It also registers this object to receive permission results.
 * Continuous fixes arrive in onLocationChanged and are pushed to Dart as "locationUpdate" calls. A
 * single fix answers the pending Dart result directly, and toMap builds the payload in both cases.
 */
package com.tc.travel.cst.plugin

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Looper
import android.util.Log

import androidx.annotation.NonNull

import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import pub.devrel.easypermissions.EasyPermissions

class LBSPlugin : FlutterPlugin, ActivityAware, MethodCallHandler, TencentLocationListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Created on engine attach and used in both directions: it receives Dart calls, and
     * onLocationChanged uses it to push fixes back.
     */
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPluginBinding? = null
    private var mActivity: Activity? = null
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * requirePermission checks and requests this list on SDK levels below Q.
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * requirePermission uses this list on Q and above.
     */
    private val permissionsForQ = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Null until engine attach, so each ?. call before then does nothing, and no single-location
     * reply is sent.
     */
    private var mLocationManager: TencentLocationManager? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ly.mada/lbs")
        channel?.setMethodCallHandler(this)
        // Consent is set to false on every engine attach, before the manager is obtained, and
        // stays false until Dart calls setUserAgreePrivacy.
        TencentLocationManager.setUserAgreePrivacy(false)
        mLocationManager = TencentLocationManager.getInstance(flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Detaches this listener so continuous fixes stop flowing to the channel.
        mLocationManager?.removeUpdates(this)
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
        mActivity = binding.activity
        activityBinding = binding
        // Permission dialog results then reach onRequestPermissionsResult, which passes them on to
        // EasyPermissions.
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        try {
            when (call.method) {
                "setUserAgreePrivacy" -> {
                    // A missing "isAgree" argument counts as agreement.
                    TencentLocationManager.setUserAgreePrivacy(call.argument<Boolean>("isAgree") ?: true)
                    result.success(true)
                }
                "startUpdatingLocation" -> {
                    startUpdatingLocation()
                    result.success(true)
                }
                "stopUpdatingLocation" -> {
                    stopUpdatingLocation()
                    result.success(true)
                }
                "requestAlwaysAuthorization" -> {
                    // Both authorization kinds go through the same check and request. The answer
                    // only says that the call is done; the user's choice comes later, if at all.
                    requirePermission()
                    result.success(null)
                }
                "requestWhenInUseAuthorization" -> {
                    requirePermission()
                    result.success(null)
                }
                "startSingleLocation" -> {
                    // No reply is sent here; the single-location callback sends it later.
                    startSingleLocation(result)
                }
                else -> result.success(false)
            }
        } catch (exception: Exception) {
            // The exception is only printed; this branch sends no reply.
            exception.printStackTrace()
        }
    }

    private fun requirePermission() {
        // With no attached activity, nothing is checked or requested.
        val activity = this.mActivity ?: return
        val hasPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and above the check uses the application context; below Q it uses the activity
            // itself.
            EasyPermissions.hasPermissions(activity.applicationContext, *permissionsForQ)
        } else {
            EasyPermissions.hasPermissions(activity, *permissions)
        }
        if (hasPermissions) {
            Log.d("LBS", "权限通过")
        } else {
            // Request code 1 and the rationale string go to EasyPermissions, and the outcome
            // returns through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(
                activity,
                "需要权限",
                1,
                *(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) permissionsForQ else permissions)
            )
        }
    }

    private fun stopUpdatingLocation() {
        mLocationManager?.removeUpdates(this)
    }

    private fun startUpdatingLocation() {
        // A new request is built on each start, so these settings apply fresh every time.
        val request: TencentLocationRequest = TencentLocationRequest.create()
        request.setInterval(1000)
        request.setRequestLevel(3)
        request.setAllowGPS(true) // 在Wi - Fi以及移动环境下是否允许进行卫星定位
        request.setAllowDirection(true)
        request.setIndoorLocationMode(true) // 设置是否开启室内定位
        // Fixes are delivered on the main looper to this object's onLocationChanged.
        mLocationManager?.requestLocationUpdates(request, this, Looper.getMainLooper())
    }

    private fun startSingleLocation(@NonNull result: Result) {
        // The anonymous listener replies to this one Dart result. ignoreIllegalState absorbs the
        // IllegalStateException thrown if the reply was already submitted.
        mLocationManager?.requestSingleFreshLocation(null, object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                this@LBSPlugin.ignoreIllegalState {
                    result.success(toMap(location,error, reason))
                }
            }

            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                Log.d("LBS","name"+ name+" status:"+status+"  desc:"+desc)
            }
        }, Looper.getMainLooper())
    }

    /**
     * Every key is always present. With a null location, each location field maps to null, but
     * success, errorCode and errorMsg are still set. A null reason becomes the text "null",
     * because Kotlin's toString on a null receiver returns "null".
     */
    fun toMap(location: TencentLocation?, error: Int, reason: String?): Map<String, Any?> {
        return hashMapOf(
            "name" to location?.name,
            "address" to location?.address,
            "provider" to location?.provider,
            "latitude" to location?.latitude,
            "longitude" to location?.longitude,
            "altitude" to location?.altitude,
            "accuracy" to location?.accuracy,
            "tencentCityCode" to location?.cityCode,
            "adCode" to location?.cityCode,
            "areaStat" to location?.areaStat,
            "nation" to location?.nation,
            "province" to location?.province,
            "city" to location?.city,
            "district" to location?.district,
            "street" to location?.street,
            "streetNo" to location?.streetNo,
            "town" to location?.town,
            "village" to location?.village,
            "bearing" to location?.bearing,
            "time" to location?.time,
            "speed" to location?.speed,
            "cityPhoneCode" to location?.cityPhoneCode,
            "poiList" to location?.poiList,
            "success" to (error == TencentLocation.ERROR_OK),
            "errorCode" to error.toString(),
            "errorMsg" to reason.toString()
        )
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // A one-way push to Dart with no reply expected, made once per continuous fix.
        channel?.invokeMethod("locationUpdate", toMap(location, error, reason))
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
        // Status changes are only logged, never sent to Dart.
        Log.d("LBS","name"+ name+" status:"+status+"  desc:"+desc)
    }

    override fun onDetachedFromActivity() {
        // After this, requirePermission returns early until an activity is attached again.
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        mActivity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, and the reattach below registers the
        // permission listener again.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * Only IllegalStateException is swallowed; any other exception thrown by fn propagates.
     */
    fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn()
        } catch (ex: IllegalStateException) {
            Log.e("LBS", "----ignoreIllegalState:$ex")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Returns true for every request code, so every permission result is reported as handled.
        return true
    }
}
