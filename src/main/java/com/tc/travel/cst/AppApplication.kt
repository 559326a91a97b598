/*
 * Initializes the utility library, creates push channels only after DeviceIdUtils reports privacy
 * consent, then loads a native library. Any Throwable from that load is printed instead of ending
 * onCreate.
 */
package com.tc.travel.cst

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.tc.travel.cst.plugin.OAuthHelper
import com.tc.travel.cst.util.DeviceIdUtils
import com.tc.travel.cst.util.MadaJPushChannelHelper

class AppApplication : Application()  {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)

        if (DeviceIdUtils.isAgreePrivacy(this@AppApplication)) {
            // 创建推送通道
            MadaJPushChannelHelper.createChannels4Oppo(this@AppApplication)
        }
        try {
            OAuthHelper.loadSoLibrary()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
