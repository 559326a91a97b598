/*
 * Checks MainActivity's wiring under Robolectric: that its six plugin channels are attached and
 * the webview helper gets a delegate. It also checks the restart done when a saved state is given,
 * which intents reach Dart on intent_channel, and the order in which activity results and
 * permission results reach the webview helper's listeners and the Flutter plugins. The webview
 * helper is one shared instance, so the @After step empties its listener lists between tests.
 */
package com.tc.travel.cst

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import com.flutter.tc_flutter_webview.TcFlutterWebviewHelp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val webview = TcFlutterWebviewHelp.getInstance()

    @After
    fun clearWebviewListeners() {
        webview.activityResultListeners.clear()
        webview.permissionsResultListeners.clear()
    }

    @Test
    fun mainScreenAttachesAllSixPluginsAndGivesTheWebviewItsHost() {
        val activity = launchMain().get()
        for (channel in listOf("flutter_product_flavors_plugin", "origin_arg_plugin_cst", "com.ly.mada/lbs",
                "com.ly.mada/utils", "ws_origin_arg_plugin", "tc_traffic_flutter_upgrade")) {
            // callFromDart gives null only when no handler is registered on the channel. Any
            // reply, even not-implemented, shows the plugin is attached.
            assertNotNull(channel, activity.dart.callFromDart(channel, "unknown"))
        }
        assertSame(activity, webview.webViewDelegate!!.getActivity())
    }

    @Test
    fun restoredInstanceStartsAFreshOneInAClearedTask() {
        // setup(Bundle()) passes a non-null saved state. The test expects the activity to start a
        // new MainActivity with exactly the NEW_TASK and CLEAR_TASK flags.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test
    fun nfcIntentsReachDartOnLaunchAndOnNewIntentOthersDoNot() {
        // The activity is launched with an NDEF intent, then given a VIEW intent and a TAG intent.
        // Only the two NFC intents are expected on intent_channel, each with its action and data
        // string; data is null when the intent has none.
        val controller = launchMain(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("nfc://tag/1")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        assertEquals(listOf(
            "onIntentReceived {action=${NfcAdapter.ACTION_NDEF_DISCOVERED}, data=nfc://tag/1}",
            "onIntentReceived {action=${NfcAdapter.ACTION_TAG_DISCOVERED}, data=null}"),
            controller.get().sent("intent_channel"))
    }

    @Test
    fun resultsGoToTheWebviewFirstAndToThePluginsUnlessItTakesThem() {
        val activity = launchMain().get()
        val asked = ArrayList<String>()
        // This plugin is added after launch, attaches to the current activity and records each
        // result it sees. It returns false so it never claims a result.
        activity.flutterEngine!!.plugins.add(object : FlutterPlugin, ActivityAware {
            override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {}
            override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
            override fun onAttachedToActivity(binding: ActivityPluginBinding) {
                binding.addActivityResultListener { code, _, _ -> asked.add("plugin result $code"); false }
                binding.addRequestPermissionsResultListener { code, _, _ -> asked.add("plugin permissions $code"); false }
            }
            override fun onDetachedFromActivityForConfigChanges() {}
            override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
            override fun onDetachedFromActivity() {}
        })
        var webviewTakes = false
        webview.activityResultListeners.add(PluginRegistry.ActivityResultListener { code, _, _ ->
            asked.add("webview result $code"); webviewTakes })
        webview.permissionsResultListeners.add(PluginRegistry.RequestPermissionsResultListener { code, _, _ ->
            asked.add("webview permissions $code"); webviewTakes })

        // Codes 5 and 6 reach the webview listeners first and, since those return false, go on to
        // the plugin. Once webviewTakes is true, codes 7 and 8 stop at the webview, so the plugin
        // never records them.
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null)
        activity.onRequestPermissionsResult(6, arrayOf("p"), intArrayOf(0))
        webviewTakes = true
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null)
        activity.onRequestPermissionsResult(8, arrayOf("p"), intArrayOf(0))

        assertEquals(listOf("webview result 5", "plugin result 5", "webview permissions 6", "plugin permissions 6",
            "webview result 7", "webview permissions 8"), asked)
    }
}
