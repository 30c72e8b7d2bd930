/*
 * Looks up a device identifier through TelephonyManager and falls back to the Android ID. Four
 * helpers each return "" when their call fails. getFirstDeviceId tries them in a fixed order:
 * getDeviceId and getImei without a slot, then slot 0 of each, then slot 1 of each. It returns the
 * first non-empty value, or the Android ID when every one of them is empty.
 */
package com.dravitix.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIdUtils {

    /**
     * 获取IMEI号码
     *
     * @param context   上下文
     * @param slotId     slotId为卡槽Id，它的值为 0、1；
     * @return String
     */
    public static String getDeviceId(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = telephony.getClass();
            // The method is looked up by reflection, so if it is absent or the call is refused,
            // the exception is caught and the result stays "".
            Method m = c.getMethod("getDeviceId", int.class);
            imei = (String) m.invoke(telephony, slotId);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
    /**
     * 获取IMEI号码
     *
     * @param context   上下文
     * @param slotId     slotId为卡槽Id，它的值为 0、1；
     * @return String
     */
    public static String getImei(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = telephony.getClass();
            Method m = c.getMethod("getImei", int.class);
            imei = (String) m.invoke(telephony, slotId);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
    /**
     * 获取 IMEI号码
     *
     * @param context    上下文
     * @return String
     */
    public static String getDeviceId(Context context) {
        String imei = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Called directly; a refusal throws, is caught below, and the method returns "".
            imei = telephony.getDeviceId();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
    /**
     * 获取 IMEI号码
     *
     * @param context    上下文
     * @return String
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = telephony.getClass();
            Method m = c.getMethod("getImei");
            imei = (String) m.invoke(telephony);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getFirstDeviceId(Context context){
        try{
            // 先检查IMEI号能不能获取
            String deviceId = getDeviceId(context);
            // TextUtils.isEmpty treats null and "" alike, so a null from the platform also falls
            // through to the next source.
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
            String imei = getImei(context);
            if (!TextUtils.isEmpty(imei))
                return imei;

            // 先检查IMEI的第一个SIM卡槽能不能获取
            deviceId = getDeviceId(context, 0);
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
            imei = getImei(context, 0);
            if (!TextUtils.isEmpty(imei))
                return imei;

            // 先检查IMEI的第二个SIM卡槽能不能获取
            deviceId = getDeviceId(context, 1);
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
            imei = getImei(context, 1);
            if (!TextUtils.isEmpty(imei))
                return imei;

            // 检查AndroidId能不能获取
            return getAndroidId(context);
        }catch (Exception e){
            // Each helper catches its own errors, so the exception handled here can only come from
            // outside them; the caller then gets null rather than "".
            e.printStackTrace();
            return null;
        }
    }

    // 获取AndroidId
    public static String getAndroidId(Context context){
        try{
            // Any exception yields "" instead of null.
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
