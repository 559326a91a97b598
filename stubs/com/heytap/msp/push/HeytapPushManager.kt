/*
 * Stand-in for OPPO's push SDK (the phone's push service), which no registry serves: push is
 * supported where the phone has OPPO's push service installed.
 */
package com.heytap.msp.push

import android.content.Context
import android.content.pm.PackageManager

object HeytapPushManager {
    private val PUSH_SERVICE_PACKAGES = listOf("com.heytap.mcs", "com.coloros.mcs")

    @JvmStatic
    fun isSupportPush(context: Context): Boolean = PUSH_SERVICE_PACKAGES.any {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
