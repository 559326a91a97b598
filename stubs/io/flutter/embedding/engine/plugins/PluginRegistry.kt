/*
 * Stand-in for the Flutter engine's plugin registry (see io.flutter.plugin.common.BinaryMessenger):
 * attaches plugins to the engine and the activity, and hands activity and permission results to the
 * listeners that plugins add on their binding.
 */
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener

class PluginRegistry internal constructor(private val engineBinding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()
    private var activityBinding: Binding? = null

    /**
     * Unlike Flutter, which skips a plugin whose class is already added, this adds and attaches a
     * duplicate again.
     */
    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(engineBinding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    internal fun attachToActivity(activity: Activity) {
        val binding = Binding(activity)
        activityBinding = binding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    /** As in Flutter, every listener is asked, whatever the others answer. */
    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityBinding?.resultListeners?.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    internal fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        activityBinding?.permissionListeners?.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    internal fun removeAll() {
        plugins.forEach {
            if (activityBinding != null) (it as? ActivityAware)?.onDetachedFromActivity()
            it.onDetachedFromEngine(engineBinding)
        }
        plugins.clear()
        activityBinding = null
    }

    private class Binding(private val activity: Activity) : ActivityPluginBinding {
        /**
         * These are lists, so a listener added twice is called twice; Flutter's binding keeps
         * listeners in sets.
         */
        val resultListeners = ArrayList<ActivityResultListener>()
        val permissionListeners = ArrayList<RequestPermissionsResultListener>()

        override fun getActivity() = activity

        override fun addActivityResultListener(listener: ActivityResultListener) {
            resultListeners.add(listener)
        }

        override fun removeActivityResultListener(listener: ActivityResultListener) {
            resultListeners.remove(listener)
        }

        override fun addRequestPermissionsResultListener(listener: RequestPermissionsResultListener) {
            permissionListeners.add(listener)
        }

        override fun removeRequestPermissionsResultListener(listener: RequestPermissionsResultListener) {
            permissionListeners.remove(listener)
        }
    }
}
