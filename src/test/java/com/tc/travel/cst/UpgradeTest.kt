/*
 * Exercises method_install_apk on the tc_traffic_flutter_upgrade channel. Whether the app may
 * install packages is toggled on the shadow package manager, and a small file in the cache dir
 * supplies the path. The tests read the messages the plugin sends back to Dart and the activity it
 * starts. Without install permission, the plugin first opens the unknown-sources settings screen
 * for a result; what it sends once the user returns depends on whether installs are allowed at
 * that point.
 */
package com.tc.travel.cst

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val activity = launchMain().get()
    private val upgrade = "tc_traffic_flutter_upgrade"
    /**
     * Only the path is passed and checked, so any file content will do.
     */
    private val apk = File(activity.cacheDir, "update.apk").apply { writeText("apk") }.path

    private fun mayInstall(allowed: Boolean) = shadowOf(activity.packageManager).setCanRequestPackageInstalls(allowed)

    private fun installStarted(): Intent? = shadowOf(activity.application).nextStartedActivity

    private fun assertInstallIntent(intent: Intent?) {
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The install intent is expected to carry a URI under this provider authority rather than
        // the raw file path.
        assertEquals("com.tc.travel.cst.utilcode.fileprovider", intent.data!!.authority)
    }

    /** The user comes back from the unknown-sources screen that the plugin opened. */
    private fun returnFromSettings() {
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:com.tc.travel.cst", settings.intent.dataString)
        assertEquals(99, settings.requestCode)
        // Both tests return RESULT_OK here. Only whether installs are allowed at that moment
        // differs, and that alone switches the first message from method_install_info to
        // method_install_error.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun withoutPermissionTheSettingsScreenOpensThenTheApkInstalls() {
        mayInstall(false)
        assertEquals(true, activity.call(upgrade, "method_install_apk", apk).value)
        mayInstall(true)
        returnFromSettings()
        assertEquals(listOf("method_install_info 安装权限获取成功", "method_install_info 原生开始安装 apkFilePath： $apk"),
            activity.sent(upgrade))
        assertInstallIntent(installStarted())
    }

    @Test
    fun permissionRefusedOnReturnIsReportedAndTheInstallStillTried() {
        mayInstall(false)
        activity.call(upgrade, "method_install_apk", apk)
        // The install intent is still started after the refusal, so the refusal message is
        // followed by the start-install message.
        returnFromSettings()
        assertEquals(listOf("method_install_error 安装权限被拒绝", "method_install_info 原生开始安装 apkFilePath： $apk"),
            activity.sent(upgrade))
        assertInstallIntent(installStarted())
    }

    @Test
    fun withPermissionTheApkInstallsAtOnceAndAnEmptyPathIsAnError() {
        mayInstall(true)
        activity.call(upgrade, "method_install_apk", apk)
        assertInstallIntent(installStarted())
        // An empty path starts no activity and sends only method_install_error, following the
        // message from the first call.
        activity.call(upgrade, "method_install_apk", "")
        assertNull(installStarted())
        assertEquals(listOf("method_install_info 原生开始安装 apkFilePath： $apk", "method_install_error 安装路径为空 apkFilePath "),
            activity.sent(upgrade))
    }
}
