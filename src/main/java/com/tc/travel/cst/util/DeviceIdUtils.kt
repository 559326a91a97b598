/*
 * Gathers device helpers used around privacy consent: reading hardware and Android identifiers, a
 * one-shot analytics-initialized flag, and a check of the consent value that Flutter code stores
 * in the "FlutterSharedPreferences" file. isAgreePrivacy opens that file on first use and caches
 * it in a field, so later calls reuse that instance whatever context they pass.
 */
package com.tc.travel.cst.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import java.lang.reflect.Method

object DeviceIdUtils {


    /**
     * 是否已初始化 TalkingData SDK
     */
    var isInitTalkingDataSDK:Boolean = false

    /**
     * sp 是否同意隐私
     */
    var spAgreePrivacy: String = "flutter.sp_agree_privacy"

    private var preferences:SharedPreferences? = null

    fun getMEIDByReflect(context: Context): String {
        try {
            //获取TelephonyManager对象
            val telephonyManager = context.applicationContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            //通过反射获取当前设备的id
            var declaredMethod: Method
            // Reads the device id through non-public TelephonyManager methods found by reflection:
            // on API 21 and later it asks for the default SIM slot and passes it to
            // getDeviceId(int); below that it goes through the internal IPhoneSubInfo object. Any
            // Throwable, such as a missing method, is caught and ends in the empty-string return
            // below.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                declaredMethod = TelephonyManager::class.java.getDeclaredMethod("getDefaultSim")
                val phoneId: Any = declaredMethod.invoke(telephonyManager)
                declaredMethod =
                    TelephonyManager::class.java.getDeclaredMethod("getDeviceId", Integer.TYPE)
                declaredMethod.invoke(telephonyManager, phoneId).toString()
            } else {
                val iPhone: Class<*> = Class.forName("com.android.internal.telephony.IPhoneSubInfo")
                declaredMethod = TelephonyManager::class.java.getDeclaredMethod("getSubscriberInfo")
                declaredMethod.setAccessible(true)
                val getSubInfo: Any = declaredMethod.invoke(telephonyManager)
                declaredMethod = iPhone.getDeclaredMethod("getDeviceId")
                declaredMethod.invoke(getSubInfo).toString()
            }
        } catch (throwable: Throwable) {
            // 获取失败时返回空字符串
        }
        return ""
    }

    fun getAndroidId(context: Context): String? {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun initTalkingDataSDK(context: Context) {
        // Only the first call flips the flag; later calls do nothing.
        if (!isInitTalkingDataSDK) {
            isInitTalkingDataSDK = true
        }
    }



    fun isAgreePrivacy(context: Context):Boolean{
        if (preferences == null){
            preferences =  context.getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE)
        }
        val agree = preferences!!.getBoolean(spAgreePrivacy,false)
       Log.d("OriginArgPlugin","isAgreePrivacy $agree")
        return agree
    }
}
