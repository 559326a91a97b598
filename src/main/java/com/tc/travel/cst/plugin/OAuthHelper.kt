package com.tc.travel.cst.plugin

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper

/**
 * Wraps the MSA OAID SDK, which reads the phone's advertising id (OAID).
 */
object OAuthHelper {

    /** The SDK's native library; call once at start. */
    fun loadSoLibrary() {
        System.loadLibrary("msaoaidsec")
    }

    /** Asks the SDK for the OAID; the callback gets it, or a null oaid when the phone gives none. */
    fun init(context: Context, callback: (OAuthResult) -> Unit) {
        MdidSdkHelper.InitSdk(context.applicationContext, true) { supplier ->
            callback(OAuthResult(supplier?.oaid))
        }
    }

    data class OAuthResult(val oaid: String?)
}
