/*
 * Drives the com.ly.mada/lbs channel through the Tencent location stub over Robolectric's
 * LocationManager. Consent is set over the channel, fixes are simulated with deviceFix, and the
 * test checks the replies and the locationUpdate messages sent to Dart. The permission tests check
 * which location permissions are requested, and with which request code.
 */
package com.tc.travel.cst

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val activity = launchMain().get()
    private val lbs = "com.ly.mada/lbs"
    /**
     * These are the permissions the tests expect to be requested, in this order. Granting all of
     * them means nothing is requested.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The device reports a fix, a second after the last. */
    private fun deviceFix(latitude: Double) {
        // A second passes before each fix, giving each one a later elapsed time than the previous
        // one. The runMainLooper() call after it runs the listeners on the main looper, so the fix
        // is delivered before the method returns.
        runMainLooper(1000)
        shadowOf(activity.getSystemService(LocationManager::class.java)!!).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 121.47
            accuracy = 5f
            time = 1_700_000_000_000
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        runMainLooper()
    }

    private fun agree(isAgree: Boolean) =
        assertEquals(true, activity.call(lbs, "setUserAgreePrivacy", mapOf("isAgree" to isAgree)).value)

    @Test
    fun singleLocationNeedsConsentThenAnswersTheFix() {
        agree(false)
        // Without consent, the stub posts an error to the listener instead of locating, so the
        // reply arrives only once the looper runs. errorCode is expected as the string "404", with
        // no latitude.
        val refused = activity.call(lbs, "startSingleLocation")
        runMainLooper()
        val error = refused.value as Map<*, *>
        assertEquals(listOf(false, "404", null), listOf(error["success"], error["errorCode"], error["latitude"]))

        agree(true)
        val reply = activity.call(lbs, "startSingleLocation")
        // The reply stays pending until deviceFix delivers the fix. The map's time is the fix's
        // wall-clock time, not its elapsed time.
        deviceFix(31.23)
        val fix = reply.value as Map<*, *>
        assertEquals(listOf(true, "0", 31.23, 121.47, 5f, "gps", 1_700_000_000_000),
            listOf("success", "errorCode", "latitude", "longitude", "accuracy", "provider", "time").map { fix[it] })
    }

    @Test
    fun continuousFixesReachDartUntilStopped() {
        agree(true)
        assertEquals(true, activity.call(lbs, "startUpdatingLocation").value)
        deviceFix(31.1)
        deviceFix(31.2)
        assertEquals(true, activity.call(lbs, "stopUpdatingLocation").value)
        // This fix comes after stopUpdatingLocation, so only 31.1 and 31.2 are expected on the
        // channel, each sent as a locationUpdate call whose arguments map holds the latitude.
        deviceFix(31.3)
        assertEquals(listOf(31.1, 31.2), activity.dart.sentToDart.filter { it.first == lbs }
            .map { assertEquals("locationUpdate", it.second.method); (it.second.arguments as Map<*, *>)["latitude"] })
    }

    @Test
    fun missingLocationPermissionsAreRequested() {
        assertTrue(activity.call(lbs, "requestAlwaysAuthorization").answered)
        val request = shadowOf(activity).lastRequestedPermission
        // Request code 1 is the code the test later passes back to onRequestPermissionsResult,
        // with all three results denied.
        assertEquals(1, request.requestCode)
        assertEquals(locationPermissions.toList(), request.requestedPermissions.toList())
        // Android's answer goes back through MainActivity to the plugin's listener.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, IntArray(3))
    }

    @Test
    fun grantedPermissionsAreNotRequestedAgain() {
        shadowOf(activity.application).grantPermissions(*locationPermissions)
        assertTrue(activity.call(lbs, "requestWhenInUseAuthorization").answered)
        // With every permission already granted, the call still answers, but no permission request
        // is made.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}
