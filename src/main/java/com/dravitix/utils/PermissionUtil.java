/*
 * Checks runtime permissions and asks for any that are missing. Each method returns true only when
 * the permission was already granted at call time. When it is missing, the method starts a request
 * with code 1 and returns false, so callers must call again after the user answers.
 */
package com.dravitix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {
    /**
     * Both methods reuse this code, so a result handler cannot tell a storage request from a
     * phone-state request by the code alone.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1; //请求码
    //所需的全部权限
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //在需要获取用户权限的地方调用【执行上代码的方法内】
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean isGranted = false;
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only write access is checked, yet read and write are requested together.
            if (permission == PackageManager.PERMISSION_DENIED) {
                //如果没有写的权限，就去提示用户请求权限
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }else{
                isGranted = true;
            }
        } catch (Exception e) {
            // An exception leaves isGranted false, so the caller sees the permission as missing.
            e.printStackTrace();
        }
        return isGranted;
    }

    //在需要获取用户权限的地方调用【执行上代码的方法内】
    public static boolean verifyPhoneStatePermissions(Activity activity) {
        boolean isGranted = false;
        try {
            //检测是否有读取手机状态的权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permission == PackageManager.PERMISSION_DENIED) {
                //如果没有读取手机状态的权限，就去提示用户请求权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_EXTERNAL_STORAGE);
            }else{
                isGranted = true;
            }
        } catch (Exception e) {
            // As above, a failure returns false.
            e.printStackTrace();
        }
        return isGranted;
    }
}
