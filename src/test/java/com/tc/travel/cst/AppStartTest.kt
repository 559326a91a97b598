/*
 * Restarts the application under Robolectric with a chosen privacy consent and with or without
 * OPPO's push service package, then checks which notification channels and groups onCreate leaves
 * behind. start writes the consent flag into the preferences file the Dart side uses and clears
 * DeviceIdUtils' cached preferences. It then installs or removes the push package and captures
 * System.err while onCreate runs, so a test can also read what was printed.
 */
package com.tc.travel.cst

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import com.tc.travel.cst.util.DeviceIdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AppApplication
    private val notifications = app.getSystemService(NotificationManager::class.java)!!

    /** Starts the app again as Android does, with the privacy flag the Dart side saved and OPPO's push service or not. */
    private fun start(agreed: Boolean, oppoPush: Boolean): String {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.sp_agree_privacy", agreed).commit()
        // DeviceIdUtils keeps the preferences of the first app it saw; each test has a new app.
        DeviceIdUtils::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        val packages = shadowOf(app.packageManager)
        // The HeytapPushManager stub treats push as supported when this package is installed, so
        // removing it turns push support off.
        if (oppoPush) packages.installPackage(PackageInfo().apply { packageName = "com.heytap.mcs" })
        else packages.removePackage("com.heytap.mcs")
        val err = ByteArrayOutputStream()
        val systemErr = System.err
        // Autoflush is on, so every line printed during onCreate is in the buffer when it is read.
        // The finally block restores System.err even if onCreate throws.
        System.setErr(PrintStream(err, true))
        try {
            app.onCreate()
        } finally {
            System.setErr(systemErr)
        }
        return err.toString()
    }

    @Test
    fun agreedStartOnAnOppoDeviceCreatesThePushChannelsAndGoesOnPastTheOaidLibrary() {
        val printed = start(agreed = true, oppoPush = true)
        assertEquals("100", notifications.getNotificationChannel("101").group)
        assertEquals(listOf("100"), notifications.notificationChannelGroups.map { it.id })
        // Loading the OAID native library fails in the JVM test run. The test expects onCreate to
        // print that UnsatisfiedLinkError, while the assertions above show the channel group "100"
        // and channel "101" were still created.
        assertTrue(printed, printed.contains("UnsatisfiedLinkError"))
    }

    @Test
    fun noPushChannelsWithoutPrivacyConsentOrOffOppoDevices() {
        start(agreed = false, oppoPush = true)
        // Both starts share the same application and notification manager. Nothing exists after
        // the second start, so neither missing consent nor a missing push service creates
        // channels.
        start(agreed = true, oppoPush = false)
        assertNull(notifications.getNotificationChannel("101"))
        assertTrue(notifications.notificationChannelGroups.isEmpty())
    }
}
