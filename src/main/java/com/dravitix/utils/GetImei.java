/*
 * Returns the telephony device ID when READ_PHONE_STATE is granted, and the Android ID otherwise.
 * getUniqueId calls getIMEI with permission requests enabled and replaces an exception, null or ""
 * with the Android ID.
 */
package com.dravitix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class GetImei {

    // 获取imei号
    public static String getUniqueId(Activity activity){
        // 从设备ID中取
        String deviceId = null;
        try{
            // An exception and an empty result both end in the Android ID below.
            deviceId = getIMEI(activity, true);
        }catch (Exception e){
            deviceId = getAndroidId(activity);
        }
        if (deviceId == null || "".equals(deviceId)){
            deviceId = getAndroidId(activity);
        }
        return deviceId;
    }

    // 获取android 设备的IMEI号
    public static String getIMEI(Activity activity, boolean isRequestPermission){
        TelephonyManager telephonyManager =
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try{
            // With the permission already granted, the device ID is returned at once.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getDeviceId();
            }
            if (!isRequestPermission) {
                return "";
            }
            // requestPermissions does not wait for the user's answer, so the call below still runs
            // without the permission; getUniqueId catches any exception it throws.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return telephonyManager.getDeviceId();
    }


    // 获取AndroidId
    public static String getAndroidId(Activity activity){
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
