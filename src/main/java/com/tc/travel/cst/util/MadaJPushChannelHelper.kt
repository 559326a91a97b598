/*
 * Creates the notification channel group and channels needed for OPPO push on devices where the
 * Heytap push service reports support. On Android 8.0 (API 26) and later it registers one group,
 * then one channel per OppoChannelEnum entry, each placed in that group with default importance,
 * lights on and vibration off. Earlier versions get nothing, because notification channels do not
 * exist there. Repeated calls reuse the same ids, which NotificationManager treats as updates of
 * existing channels rather than new ones.
 */
package com.tc.travel.cst.util

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.heytap.msp.push.HeytapPushManager

/**
 * 创建 OPPO 自己需要的渠道
 * */

object MadaJPushChannelHelper {

    private val TAG = MadaJPushChannelHelper::class.java.simpleName

    private const val OPPO_CHANNEL_GROUP_ID = "100"
    private const val OPPO_CHANNEL_GROUP_NAME = "城市通通知组"

    private const val ENABLE_VIBRATE = false
    private const val ENABLE_LIGHT = true

    fun createChannels4Oppo(context: Context) {
        // Judge if in OPPO devices.
        if (!HeytapPushManager.isSupportPush(context)) {
            Log.i(TAG, "Not Oppo devices, return.")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = context.getSystemService(NotificationManager::class.java)
            if (mNotificationManager == null) {
                Log.e(TAG, "Could not get NotificationManager.")
                return
            }
            // Create group
            mNotificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    OPPO_CHANNEL_GROUP_ID,
                    OPPO_CHANNEL_GROUP_NAME
                )
            )
            // Create channel
            for (oce: OppoChannelEnum in OppoChannelEnum.values()) {
                val channel =
                    NotificationChannel(
                        oce.getChannelId(),
                        oce.getChannelName(),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                // This places the channel under the group registered just above, so the two ids
                // must match.
                channel.group = OPPO_CHANNEL_GROUP_ID
                channel.description = oce.getDesc()
                channel.enableLights(ENABLE_LIGHT)
                channel.enableVibration(ENABLE_VIBRATE)
                mNotificationManager.createNotificationChannel(channel)
                Log.i(TAG, "Add notification channel " + oce.getChannelId() + " success.")
            }
        }
    }

    enum class OppoChannelEnum(private val channelId: String, private val channelName: String, private val desc: String) {

        /**
         * Each entry becomes one channel using its id, name and description; adding an entry
         * registers another channel on the next call.
         */
        OppoChannel_101(
            "101",
            "用户个人活动任务与资产变动推送",
            "用户个人活动任务与资产变动推送"
        );

        fun getChannelId(): String {
            return channelId
        }

        fun getChannelName(): String {
            return channelName
        }

        fun getDesc(): String {
            return desc
        }
    }

}
