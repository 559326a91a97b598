/*
 * Calls each plugin channel as Dart does and checks the answers: the channel info, the replies to
 * unknown methods and the device id methods. It also checks guest mode's effect on Flutter's
 * clipboard calls and the WS device id. The MdidSdkHelper stub's deviceOaid is one shared static,
 * so the @After step sets it back to null, where the stub reports no OAID.
 */
package com.tc.travel.cst

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.provider.Settings
import com.blankj.utilcode.util.DeviceUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.tc.travel.cst.plugin.OriginArgPlugin
import com.tc.travel.cst.util.UserUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginChannelsTest {
    private val activity = launchMain().get()

    @After
    fun deviceGivesNoOaid() {
        MdidSdkHelper.deviceOaid = null
    }

    @Test
    fun channelInfoComesFromTheManifest() {
        // Both values are expected as strings, channelNumber included.
        assertEquals(mapOf("channelName" to "official", "channelNumber" to "1"),
            activity.call("flutter_product_flavors_plugin", "product_flavors_info").value)
    }

    @Test
    fun unknownMethodsAnswerFalseOrNotImplementedAsEachPluginSays() {
        // These four plugins answer an unknown method with the value false. The two in the next
        // loop reply not-implemented instead.
        for (channel in listOf("flutter_product_flavors_plugin", "origin_arg_plugin_cst", "com.ly.mada/lbs", "ws_origin_arg_plugin")) {
            assertEquals(channel, false, activity.call(channel, "unknown").value)
        }
        for (channel in listOf("tc_traffic_flutter_upgrade", "com.ly.mada/utils")) {
            assertTrue(channel, activity.call(channel, "unknown").notImplemented)
        }
    }

    @Test
    fun deviceIdIsTheUniqueDeviceIdOnEveryCall() {
        val first = activity.call("origin_arg_plugin_cst", "device_id").value
        assertEquals(DeviceUtils.getUniqueDeviceId(), first)
        // A second call is expected to return the same id as the first.
        assertEquals(first, activity.call("origin_arg_plugin_cst", "device_id").value)
    }

    @Test
    fun deviceIdAndTypeAnswersTheOaidAfter500ms() {
        MdidSdkHelper.deviceOaid = "oaid-1"
        val reply = activity.call("origin_arg_plugin_cst", "device_id_and_type")
        // Even with an OAID available, the reply waits: there is no answer at 499 ms, and at 500
        // ms the map arrives with type "oaid".
        runMainLooper(499)
        assertFalse(reply.answered)
        runMainLooper(1)
        assertEquals(mapOf("deviceId" to "oaid-1", "deviceIdType" to "oaid"), reply.value)
    }

    @Test
    fun deviceIdAndTypeFallsThroughToTheUniqueDeviceId() {
        // With deviceOaid null, the stub hands the listener a null oaid. After 500 ms the answer
        // falls back to DeviceUtils' unique id, with type "deviceId".
        val reply = activity.call("origin_arg_plugin_cst", "device_id_and_type")
        runMainLooper(500)
        assertEquals(mapOf("deviceId" to DeviceUtils.getUniqueDeviceId(), "deviceIdType" to "deviceId"), reply.value)
    }

    /** Flutter's binding for an activity; the plugin adds no listeners to it. */
    private fun bindingOf(activity: Activity) = object : ActivityPluginBinding {
        override fun getActivity() = activity
        override fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {}
        override fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) {}
        override fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {}
        override fun removeRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {}
    }

    @Test
    fun deviceIdAndTypeUsesOnlyTheAttachedActivity() {
        val plugin = OriginArgPlugin()
        // A separate messenger and binding let this plugin instance be driven alone, apart from
        // the activity's engine.
        val dart = BinaryMessenger()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity, dart))
        plugin.onAttachedToActivity(bindingOf(activity))
        // The screen turns: Flutter detaches the old activity, then attaches the new one.
        plugin.onDetachedFromActivityForConfigChanges()
        // While no activity is attached, device_id_and_type answers at once with two empty strings
        // instead of waiting.
        assertEquals(mapOf("deviceId" to "", "deviceIdType" to ""),
            dart.callFromDart("origin_arg_plugin_cst", "device_id_and_type")!!.value)
        val turned = launchMain().get()
        plugin.onReattachedToActivityForConfigChanges(bindingOf(turned))
        // After reattachment, mActivity is expected to be the new activity, not the detached one.
        assertSame(turned, plugin.mActivity)
    }

    @Test
    fun guestModeHidesTheClipboardFromDart() {
        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "hello"))
        activity.call("com.ly.mada/utils", "setGuestMode", mapOf("isGuestMode" to true))
        // In guest mode, Clipboard.getData is expected to give null and hasStrings false, even
        // though the system clipboard holds "hello". With guest mode off, the clip text and true
        // come back.
        assertNull(activity.call("flutter/platform", "Clipboard.getData", "text/plain").value)
        assertEquals(mapOf("value" to false), activity.call("flutter/platform", "Clipboard.hasStrings").value)

        activity.call("com.ly.mada/utils", "setGuestMode", mapOf("isGuestMode" to false))
        assertEquals(mapOf("text" to "hello"), activity.call("flutter/platform", "Clipboard.getData", "text/plain").value)
        assertEquals(mapOf("value" to true), activity.call("flutter/platform", "Clipboard.hasStrings").value)
    }

    @Test
    fun setGuestModeWithoutTheFlagKeepsTheMode() {
        UserUtils.setGuestMode(false)
        // A call without the isGuestMode key still answers true and leaves guest mode off, as it
        // was set just before.
        assertEquals(true, activity.call("com.ly.mada/utils", "setGuestMode", emptyMap<String, Any>()).value)
        assertFalse(UserUtils.isGuestMode())
    }

    @Test
    fun wsDeviceIdIsTheAndroidIdElseTheUniqueDeviceId() {
        // An empty ANDROID_ID is expected to fall back to DeviceUtils' unique id. A non-empty one
        // such as "a1b2c3" is returned as it is.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "")
        assertEquals(DeviceUtils.getUniqueDeviceId(), activity.call("ws_origin_arg_plugin", "ws_device_id").value)
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", activity.call("ws_origin_arg_plugin", "ws_device_id").value)
    }
}
