/*
 * Stand-in for Tencent's location SDK (device + Tencent's servers), which no registry serves. It hands
 * on to Android's LocationManager: a fix that the device reports reaches the listener as a
 * TencentLocation; what only Tencent's servers know (address, city, POIs) stays empty. Until the user
 * agrees to the privacy policy, requests locate nothing and the listener gets an error code.
 */
package com.tencent.map.geolocation

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}

interface TencentLocation {
    val name: String?
    val address: String?
    val provider: String?
    val latitude: Double
    val longitude: Double
    val altitude: Double
    val accuracy: Float
    val cityCode: String?
    val areaStat: Int?
    val nation: String?
    val province: String?
    val city: String?
    val district: String?
    val street: String?
    val streetNo: String?
    val town: String?
    val village: String?
    val bearing: Float
    val time: Long
    val speed: Float
    val cityPhoneCode: String?
    val poiList: List<Any>

    companion object {
        const val ERROR_OK = 0
    }
}

class TencentLocationRequest private constructor() {
    internal var interval = 10_000L
    internal var allowGps = false

    fun setInterval(interval: Long) = apply { this.interval = interval }
    /**
     * setRequestLevel, setAllowDirection and setIndoorLocationMode ignore their argument in this
     * stub. In Tencent's SDK they set how much detail each fix carries, whether direction data is
     * given, and whether indoor positioning is used.
     */
    fun setRequestLevel(level: Int) = this
    fun setAllowGPS(allowGps: Boolean) = apply { this.allowGps = allowGps }
    fun setAllowDirection(allowDirection: Boolean) = this
    fun setIndoorLocationMode(indoor: Boolean) = this

    companion object {
        @JvmStatic
        fun create() = TencentLocationRequest()
    }
}

class TencentLocationManager private constructor(context: Context) {
    private val locationManager = context.getSystemService(LocationManager::class.java)!!
    private val listeners = HashMap<TencentLocationListener, LocationListener>()

    /** Continuous fixes from GPS (where allowed) and the network, until removeUpdates. 0 when started. */
    fun requestLocationUpdates(request: TencentLocationRequest, listener: TencentLocationListener, looper: Looper): Int {
        if (!userAgreePrivacy) return refuse(listener, looper)
        removeUpdates(listener)
        val forward = LocationListener { listener.onLocationChanged(Fix(it), TencentLocation.ERROR_OK, "OK") }
        listeners[listener] = forward
        providers(request.allowGps).forEach {
            locationManager.requestLocationUpdates(it, request.interval, 0f, forward, looper)
        }
        return 0
    }

    /** The next fix from GPS or the network, once. */
    fun requestSingleFreshLocation(request: TencentLocationRequest?, listener: TencentLocationListener, looper: Looper): Int {
        if (!userAgreePrivacy) return refuse(listener, looper)
        val once = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                locationManager.removeUpdates(this)
                listener.onLocationChanged(Fix(location), TencentLocation.ERROR_OK, "OK")
            }
        }
        providers(true).forEach { locationManager.requestLocationUpdates(it, 0L, 0f, once, looper) }
        return 0
    }

    fun removeUpdates(listener: TencentLocationListener?) {
        listeners.remove(listener)?.let { locationManager.removeUpdates(it) }
    }

    private fun providers(allowGps: Boolean) =
        listOfNotNull(LocationManager.GPS_PROVIDER.takeIf { allowGps }, LocationManager.NETWORK_PROVIDER)
            .filter { it in locationManager.allProviders }

    private fun refuse(listener: TencentLocationListener, looper: Looper): Int {
        Handler(looper).post {
            listener.onLocationChanged(null, ERROR_NO_CONSENT, "user has not agreed to the privacy policy")
        }
        return ERROR_NO_CONSENT
    }

    /** A device fix; the fields that only Tencent's servers fill stay empty. */
    private class Fix(fix: Location) : TencentLocation {
        override val name = ""
        override val address = ""
        override val provider: String? = fix.provider
        override val latitude = fix.latitude
        override val longitude = fix.longitude
        override val altitude = fix.altitude
        override val accuracy = fix.accuracy
        override val cityCode = ""
        override val areaStat: Int? = null
        override val nation = ""
        override val province = ""
        override val city = ""
        override val district = ""
        override val street = ""
        override val streetNo = ""
        override val town = ""
        override val village = ""
        override val bearing = fix.bearing
        override val time = fix.time
        override val speed = fix.speed
        override val cityPhoneCode = ""
        override val poiList = emptyList<Any>()
    }

    companion object {
        private const val ERROR_NO_CONSENT = 404
        private var userAgreePrivacy = false

        @JvmStatic
        fun setUserAgreePrivacy(agree: Boolean) {
            userAgreePrivacy = agree
        }

        /** A manager over this context's LocationManager. */
        @JvmStatic
        fun getInstance(context: Context) = TencentLocationManager(context.applicationContext)
    }
}
