/*
 * Holds a process-wide guest-mode flag, true until setGuestMode changes it.
 */
package com.tc.travel.cst.util

object UserUtils{
    private var _isGuestMode: Boolean = true

    fun setGuestMode(isGuestMode: Boolean) {
        _isGuestMode = isGuestMode
    }

    fun isGuestMode(): Boolean = _isGuestMode

}
