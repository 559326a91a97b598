/*
 * Hosts the Flutter UI, registers the app's plugins on the engine, and forwards NFC intents to
 * Dart. Each NFC intent goes over "intent_channel" as onIntentReceived, carrying an action/data
 * map. As the webview delegate, the activity first offers activity results and permission results
 * to the listeners held by TcFlutterWebviewHelp. The first listener that returns true consumes the
 * event; otherwise FlutterActivity handles it. The channel is created in onCreate after
 * super.onCreate, and the intent that launched the activity is handled right after. Later intents
 * arrive through onNewIntent.
 */
package com.tc.travel.cst

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import com.flutter.tc_flutter_webview.TcFlutterWebviewHelp
import com.flutter.tc_flutter_webview.TcWebViewDelegate
import com.tc.travel.cst.plugin.LBSPlugin
import com.tc.travel.cst.plugin.OriginArgPlugin
import com.tc.travel.cst.plugin.ProductFlavorsPlugin
import com.tc.travel.cst.plugin.UtilsPlugin
import com.tc.travel.cst.util.HookFlutterClipBordUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity(), TcWebViewDelegate {

    private val CHANNEL = "intent_channel"
    private var methodChannel: MethodChannel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        // On restore from saved state, a new MainActivity is started in a fresh, cleared task.
        // This instance still runs the rest of its onCreate.
        if (savedInstanceState != null) {
            // 系统要恢复Activity了，主动创建全新 Activity
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }

        // Registering here lets the webview helper reach this activity through getActivity and
        // through the result forwarding below.
        TcFlutterWebviewHelp.getInstance().webViewDelegate = this@MainActivity

        // 初始化 MethodChannel
        methodChannel = flutterEngine?.dartExecutor?.binaryMessenger?.let {
            MethodChannel(it, CHANNEL)
        }

        // 冷启动处理 intent
        handleIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // 注册插件
        flutterEngine.plugins.add(ProductFlavorsPlugin())
        flutterEngine.plugins.add(OriginArgPlugin())
        flutterEngine.plugins.add(LBSPlugin())
        flutterEngine.plugins.add(UtilsPlugin())
        // The clipboard hook is applied to the same engine after the plugins are added.
        HookFlutterClipBordUtil.hookClipBoard(flutterEngine)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        // handleIntent uses its parameter, so this call only makes later getIntent calls return
        // the new intent.
        setIntent(intent) // 更新 getIntent()
    }

    private fun handleIntent(intent: Intent?) {
        intent?: return
        val map = mutableMapOf<String, String?>()
        // Other actions leave the map empty, so nothing is sent. Example: ACTION_NDEF_DISCOVERED
        // with no data gives {action=…, data=null}, which is non-empty and is sent.
        when (intent.action) {
            // 仅获取 NFC 相关的 Action intent
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                map["action"] = intent.action
                map["data"] = intent.data?.toString()
            }
        }
        if (map.isNotEmpty()) {
            methodChannel?.invokeMethod("onIntentReceived", map)
        }
    }

    override fun getActivity(): Activity = this

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TcFlutterWebviewHelp.getInstance().activityResultListeners.forEach {
            // The first listener that returns true ends the loop, and the super call is skipped.
            if (it.onActivityResult(requestCode, resultCode, data)) return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ){
        TcFlutterWebviewHelp.getInstance().permissionsResultListeners.forEach {
            // This works the same way as activity results: the first listener that returns true
            // consumes the permission result.
            if (it.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )) return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key code is logged before default handling, and the super result is returned
        // unchanged.
        Log.e("MainActivity","keyCode:" + keyCode)
        return super.onKeyDown(keyCode, event)
    }

}
