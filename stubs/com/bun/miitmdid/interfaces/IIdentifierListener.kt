/* Stand-in for the MSA OAID SDK's identifier types (see MdidSdkHelper). */
package com.bun.miitmdid.interfaces

fun interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

class IdSupplier(val oaid: String?)
