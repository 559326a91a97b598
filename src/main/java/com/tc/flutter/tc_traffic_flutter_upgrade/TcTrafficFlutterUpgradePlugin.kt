/*
 * Installs an APK whose file path Dart sends on the "tc_traffic_flutter_upgrade" channel. Progress
 * goes back to Dart on the same channel, through invokeMethod with the error and info method
 * names. On Android O and later, the code checks whether the attached activity's package manager
 * allows package installs. If it does not, the code opens the unknown-app-sources settings screen
 * with startActivityForResult. The result listener added in onAttachedToActivity then continues
 * the install when that screen returns. The apkFilePath field carries the path from the call to
 * that listener. Attaching and detaching the activity, including for config changes, adds and
 * removes the listener, so the listener and activity fields are non-null only while an activity is
 * bound.
 */
package com.tc.flutter.tc_traffic_flutter_upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.io.File

/** TcTrafficFlutterUpgradePlugin */
class TcTrafficFlutterUpgradePlugin: FlutterPlugin, MethodCallHandler,ActivityAware {
  /// 具体处理逻辑由那边调用
  private val METHOD_INSTALL_APK = "method_install_apk"
  /// 错误消息
  private val METHOD_INSTALL_ERROR = "method_install_error"
  /// 提示消息
  private val METHOD_INSTALL_INFO = "method_install_info"
  /// 通讯标识
  private lateinit var channel : MethodChannel
  /**
   * This is the request code passed to startActivityForResult, and the result listener matches on
   * it.
   */
  private val REQUEST_INSTALL_PERMISSION = 99
  private var mActivity: Activity? = null
  private var activityBinding: ActivityPluginBinding? = null
  private var activityResultListener: PluginRegistry.ActivityResultListener? = null
  /**
   * The path is kept here so the result listener can install after the settings screen closes.
   * Each install call overwrites it.
   */
  var apkFilePath :String? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tc_traffic_flutter_upgrade")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    LogUtils.d("onMethodCall call ${call.method} ${call.arguments}")
    if (call.method == METHOD_INSTALL_APK) {
      // The whole call argument is taken as the path string; it is not read from a map.
      apkFilePath = call.arguments<String>()
      try {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          var isPerm = false
          // With no attached activity, isPerm stays false. The settings branch then runs, and its
          // null-checked startActivityForResult does nothing.
          mActivity?.packageManager?.let {
            isPerm =
              it.canRequestPackageInstalls()
          }
          if (!isPerm) {
            //引导用户打开安装开关
            LogUtils.d("包名 packageName： ${mActivity?.packageName}")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            // The "package:" URI points the settings screen at this app's own entry.
            intent.data = Uri.parse("package:" + mActivity?.packageName)
            mActivity?.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)
          } else {
            installApk(apkFilePath)
          }
        } else {
          installApk(apkFilePath)
        }
      }
      catch (e: Exception) {
        LogUtils.d("onMethodCall Exception e $e")
        // Exceptions reach Dart as an error message on the channel, not through result.error.
        channel.invokeMethod(METHOD_INSTALL_ERROR,e.toString())
      }
      // The reply is true on every install path, including after an exception and while the
      // settings screen is open. It only confirms that the request was received.
      result.success(true)
    } else {
      // Any method other than the install method gets a notImplemented reply.
      result.notImplemented()
    }
  }

  private fun installApk(apkFilePath :String?) {
    // A null or empty path is reported to Dart as an error, and the file is never touched.
    if (apkFilePath.isNullOrEmpty()) {
      channel.invokeMethod(METHOD_INSTALL_ERROR,"安装路径为空 apkFilePath $apkFilePath")
      return
    }
    LogUtils.d("onMethodCall installApk " + apkFilePath + " ")
    channel.invokeMethod(METHOD_INSTALL_INFO,"原生开始安装 apkFilePath： $apkFilePath")
    // The file is handed to AppUtils.installApp only after Dart has received the info message.
    AppUtils.installApp(File(apkFilePath))
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    mActivity = binding.getActivity()
    val listener = PluginRegistry.ActivityResultListener {requestCode, resultCode, intent ->
      LogUtils.d("addActivityResultListener requestCode $requestCode ")
      // Only this plugin's request code is handled, and only on Android O and later, where
      // canRequestPackageInstalls exists.
      if (requestCode == REQUEST_INSTALL_PERMISSION && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

        // 应该先进行权限的判断
        val hasAllPermission = mActivity?.packageManager?.canRequestPackageInstalls() ?: false
        if (!hasAllPermission) {
          channel.invokeMethod(METHOD_INSTALL_ERROR,"安装权限被拒绝")
        } else {
          channel.invokeMethod(METHOD_INSTALL_INFO,"安装权限获取成功")
        }
        // installApk runs after either message, whether permission was granted or not.
        installApk(apkFilePath)
        return@ActivityResultListener true
      }
      // The listener also returns true for every other request code.
      true
    }
    activityBinding = binding
    activityResultListener = listener
    binding.addActivityResultListener(listener)
  }

  override fun onDetachedFromActivity() {
    LogUtils.d("onDetachedFromActivity")
    // The listener is removed from the same binding it was added to, before both references are
    // cleared.
    activityResultListener?.let { activityBinding?.removeActivityResultListener(it) }
    activityBinding = null
    activityResultListener = null
    mActivity = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // A config change is treated as a full detach. The matching reattach below adds a new listener
    // for the new binding.
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }
}
