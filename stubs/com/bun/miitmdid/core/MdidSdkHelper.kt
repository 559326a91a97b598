/*
 * Stand-in for the MSA OAID SDK (the phone's device identifier service), which no registry serves.
 * The device reports no OAID unless a test sets one.
 */
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    /** The OAID this device's identifier service gives; null when it gives none. */
    @JvmStatic
    var deviceOaid: String? = null

    /** Reads the identifiers and tells the listener; 0 when the service answered. */
    @JvmStatic
    fun InitSdk(context: Context, isGetOAID: Boolean, listener: IIdentifierListener): Int {
        listener.onSupport(IdSupplier(deviceOaid?.takeIf { isGetOAID }))
        return 0
    }
}
