/*
 * Static helpers for device info, packages, clipboard, permissions, battery and payments, each
 * reaching the current activity or services through Unity.ins. Many methods return strings such as
 * "", "0" or "1" so that results come back as plain values. Work that must touch the UI is posted
 * with runOnUiThread, so those methods return before it runs. Static fields carry state between
 * calls: the emulator check runs once and its result and property text are reused, and
 * installPackage stores its outcome in a field instead of returning it.
 */
package com.dravitix.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.dravitix.utils.ApkUtil;
import com.dravitix.utils.DeviceIdUtils;
import com.dravitix.utils.GetDeviceId;
import com.dravitix.utils.MiitHelper;
import com.dravitix.utils.PermissionUtil;
import com.dravitix.weChat.WeChatSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class PlatformUtil {
    /**
     * Raw entrance string; getEntrance removes every "app" substring before returning it.
     */
    public static String AppEntrance = "";
    /**
     * Meaningful only after checkIsRunningInEmulator has run once.
     */
    public static boolean isEmulator;
    /**
     * Guards the one-time emulator check; it is never reset, so later calls reuse the first
     * result.
     */
    private static boolean _isEmulatorChecked;
    /**
     * Filled by the emulator check callback; stays empty until the callback reports.
     */
    public static String sysPropertyInfo = "";
    /**
     * Written by the posted install block; installPackage itself never reads it.
     */
    private static boolean isInstallOpenSuccess;
    private static String SANDPAY_PRIVATE_KEY = "";

    public static String setDefaultCallUnityObjectName(String name) {
        Unity.defaultGameObgectName = name;
        return "";
    }

    public static void copy2Clipboard(String text) {
        // Prepares a Looper only on threads that lack one, because a second prepare on the same
        // thread throws.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }
        ClipData clipData = ClipData.newPlainText("data", text);
        Unity.ins.getClipboard().setPrimaryClip(clipData);
    }

    public static String pasteByClipboard(){
        ClipboardManager clipboardManager = Unity.ins.getClipboard();
        // Returns only the first item of a plain-text clip; no clip, a missing manager or another
        // MIME type gives an empty string.
        if(clipboardManager != null && clipboardManager.hasPrimaryClip()){
            if(clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            }
        }
        return "";
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = Unity.ins.getVibrator();
        if (vibrator != null) {
            // Does nothing when no vibrator is available.
            vibrator.vibrate(milliseconds);
        }
    }
    public static void cancelVibrate() {
        Vibrator vibrator = Unity.ins.getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static String getBuildTime(){
        try {
            final Activity activity = Unity.ins.getActivity();
            // Reads build.time from the manifest meta-data. A missing meta-data bundle or a failed
            // lookup is caught and gives ""; a bundle without the key returns null.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString("build.time");
        } catch (Exception e) {
            return "";
        }
    }

    public static void wxLogin(String state){
        WeChatSDK.login();
    }

    public static String getDeviceId(){
        System.out.println("getDeviceId:");
        String oaid;
        // Below Android 10 the id comes from DeviceIdUtils; from Android 10 on it is the value
        // currently held in MiitHelper.OAID_DEVICES_ID.
        if(isLowVersion()){
            oaid = DeviceIdUtils.getFirstDeviceId(Unity.ins.getActivity());
        }else {
            oaid = MiitHelper.OAID_DEVICES_ID;
        }
        System.out.println("getDeviceId:" + oaid );
        return  oaid;
    }

    public static String getChannel(){
        // Reads the channel stored in the APK; an APK without channel info reports "official".
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(Unity.ins.getActivity());
        if(channelInfo != null){
            return channelInfo.getChannel();
        }else{
            return "official";
        }
    }

    public static String toast(String msg){
        Toast.makeText(Unity.ins.getActivity(), msg, Toast.LENGTH_LONG).show();
        return  "";
    }

    public static String isAlipayAppInstall(String arg){
        final Activity activity = Unity.ins.getActivity();
        // Gives "1" when any activity can handle the alipays scheme URI, else "0"; it tests for a
        // handler, not for a named package.
        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
        return componentName != null ? "1" : "0";
    }

    public static String getEntrance(){
        String ret = AppEntrance;
        // Null-safe and removes every occurrence, e.g. "app12" becomes "12" and "appapp" becomes
        // "".
        if(ret != null){ ret = ret.replace("app","");}
        return ret;
    }

    public static boolean isAvilible(String targetPackageName)
    {
        PackageManager pm =  Unity.ins.getActivity().getPackageManager();
        // Linear scan of the installed packages; the result covers only the packages the system
        // lets this app see.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null)
        {
            for (int i = 0; i < packageInfos.size(); i++)
            {
                String packageName = packageInfos.get(i).packageName;

                if (packageName.equals(targetPackageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static void jumpApp(String url) {
        // No handler check is made; if no activity resolves the URL, startActivity throws
        // ActivityNotFoundException.
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Unity.ins.getActivity().startActivity(intent);
    }

    /**
     * True below Android 10 (API 29); chooses the device-id source and whether the emulator check
     * first calls the phone-state permission helper.
     */
    public static boolean isLowVersion(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static String restartApplication(String arg) {
        final Activity activity = Unity.ins.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("restart");
                // Schedules the launch intent about one second ahead, then finishes the activity
                // and ends the process so that the alarm relaunches the app.
                Intent restartIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, restartIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm does not wake the device, and FLAG_ONE_SHOT lets the PendingIntent
                // fire only once.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,pendingIntent);

                activity.finish();
                // The process ends here, but because the block is posted, the caller has already
                // received "" by then.
                System.exit(0);
            }
        });

        return "";
    }

    public static void wechatPay(String nonce,String prepayId){
        WeChatSDK.wechatPay(nonce,prepayId);
    }

    public static void wechatShare(String title,int type){
        WeChatSDK.wechatShare(title,type);
    }

    public static void setSandpayPrivateKey(String privateKey){
        SANDPAY_PRIVATE_KEY = privateKey;
    }

    public static void sandpayWxmini(
            String charset,
            String apikey,
            String orderNo,
            String pid,
            String reqSys,
            String user_id
    ){
        final Activity activity = Unity.ins.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void sandpayAli(String apikey,String orderNo,String product_id,String hbFqNum,String hbFqSellerPercent){
        final Activity activity = Unity.ins.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static int getVersionCode() {
        Activity activity = Unity.ins.getActivity();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // From Android 9 the long version code is cast to int, which keeps its low 32 bits,
            // the plain versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            } else {
                return  info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 0 signals that package info could not be read.
            return 0;
        }
    }

    public static String getVersionName() {
        Activity activity = Unity.ins.getActivity();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback name when package info cannot be read.
            return "1.0.0";
        }
    }

    /**
     * Always returns true; the real outcome reaches isInstallOpenSuccess only after the posted
     * block runs.
     */
    public static boolean installPackage(final String path){
        Unity.ins.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("ApkUtil.installPackage:" + path);
                    // These sleeps run on the UI thread and pause it for about 200 ms, plus 20 ms
                    // more when a retry is needed.
                    Thread.sleep(200);
                    isInstallOpenSuccess = ApkUtil.installPackage(path);
                    if(!isInstallOpenSuccess){
                        // retry once after a short delay
                        Thread.sleep(20);
                        isInstallOpenSuccess = ApkUtil.installPackage(path);
                    }
                } catch (Exception e) {
                    // Errors are only printed; if ApkUtil throws before the assignment,
                    // isInstallOpenSuccess keeps its previous value.
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    public static int getBattery (){
        final Activity activity = Unity.ins.getActivity();

        try {
            BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            // Gives the charge level as a percentage from 0 to 100; 0 is also returned when the
            // read fails.
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }catch (Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }

    public static int getBatteryCharge(){
        final Activity activity = Unity.ins.getActivity();

        try {
            // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // subscribing to updates.
            Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging: status FULL on AC gives 2, while charging from a
            // wireless source gives 0.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

            // 1: charging over USB, 2: charging over AC, 0: otherwise
            if(isCharging){
                if(usbCharge){
                    return 1;
                }
                if(acCharge){
                    return 2;
                }
            }

        }catch (Exception ex){
            // A null sticky intent throws above and ends up returning 0.
            ex.printStackTrace();
        }
        return 0;
    }

    public static  int checkIsRunningInEmulator(){
        // Detection runs only on the first call; the flag is set afterwards whatever the outcome.
        if(!_isEmulatorChecked) {
            final Activity activity = Unity.ins.getActivity();
            if(isLowVersion()) {
                // Below Android 10, PermissionUtil.verifyPhoneStatePermissions is called first,
                // and the check goes on without waiting for its result.
                PermissionUtil.verifyPhoneStatePermissions(activity);
            }
            isEmulator = EasyProtectorLib.checkIsRunningInEmulator(activity, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String s) {
                    // Stores the reported property text for getSysPropertyInfo.
                    sysPropertyInfo = s;
                }
            });
            _isEmulatorChecked = true;
        }
        // 1 means an emulator was detected, 0 means it was not.
        return isEmulator ? 1 : 0;
    }

    public static String getSysPropertyInfo(){
        return sysPropertyInfo;
    }

    /**
     * Returns null when the lookup fails, and goNotificationSetting passes that null on as the
     * package value.
     */
    public synchronized static String getPackageName() {
        final Activity activity = Unity.ins.getActivity();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void aliAppPay(final String payJson){
        Unity.ins.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void wxAppPay(final String payJson){
        Unity.ins.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                WeChatSDK.wxAppPay(payJson);
            }
        });
    }

    public static boolean hasPermissions(String... perms){
        Activity activity = Unity.ins.getActivity();
        // Logs each permission name at error level, then checks all of them together.
        for(int i = 0;i < perms.length;i++){
            Log.e("hasPermissions",perms[i]);
        }
        return EasyPermissions.hasPermissions(activity,perms);
    }

    public static void requestPermissions(String rationale,int requestCode,String permissions) throws JSONException {
        Log.e("requestPermissions","requestPermissions called:" + permissions);
        // permissions is a JSON array string such as ["android.permission.CAMERA"]; a malformed
        // string throws JSONException to the caller.
        JSONArray perms = new JSONArray(permissions);
        String[] permsArr = new String[perms.length()];
        for(int i = 0;i < perms.length();i++){
            permsArr[i] =  perms.getString(i);
        }
        Activity activity = Unity.ins.getActivity();
        PermissionRequest request = new PermissionRequest.Builder(activity, requestCode, permsArr)
                .setRationale(rationale)
                .build();
        PermissionHelper helper = request.getHelper();
        // Asks the system directly and skips the rationale step, so the rationale set above is not
        // shown on this path; results go to the activity with requestCode.
        helper.directRequestPermissions(request.getRequestCode(), request.getPerms());
    }

    public static void goPhoneSetting(String title,String rationale){
        Activity activity = Unity.ins.getActivity();
        AppSettingsDialog dialog = new AppSettingsDialog.Builder(activity)
                .setTitle(title)
                .setRationale(rationale)
                .build();
        // Shows the library dialog that sends the user to this app's system settings page.
        dialog.show();
    }

    public static boolean isNotificationEnabled() {
        Activity activity = Unity.ins.getActivity();
        // Stays false if the check throws.
        boolean result = false;
        try{
            NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
            result = manager.areNotificationsEnabled();
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static void goNotificationSetting(){
        Activity context = Unity.ins.getActivity();
        Intent intent = new Intent();
        // Android 8 and later use the public settings action; 5.0 to 7.1 use the same action
        // string with app_package and app_uid extras; older versions open the app details page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE,getPackageName());
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else{
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // Starts the settings screen in a new task even though an activity is the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getInstalledApps(){
        try{
            PackageManager manager = Unity.ins.getActivity().getPackageManager();
            // Returns the package names as a JSON array, e.g. ["a.b","c.d"]; any failure gives an
            // empty string rather than "[]".
            List<ApplicationInfo> packages = manager.getInstalledApplications(0);
            List<String> apps = new ArrayList<String>();
            for (ApplicationInfo packageInfo : packages) {
                apps.add(packageInfo.packageName);
            }
            return new JSONArray(apps).toString();
        }catch (Exception ex){
            return "";
        }
    }

    public  static  String getMac(){
        return GetDeviceId.getLocalMac(Unity.ins.getActivity());
    }

    public  static  String getWifiState(){
        WifiManager wifiManager;
        try
        {
            wifiManager = (WifiManager) Unity.ins.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads the SSIDs from the last cached scan into a JSON array, keeping duplicates and
            // empty names; any failure gives an empty string.
            List<ScanResult> wifiList = wifiManager.getScanResults();
            List<String> wifiInfos = new ArrayList<String>();
            for (ScanResult info : wifiList) {
                wifiInfos.add(info.SSID);
            }
            return new JSONArray(wifiInfos).toString();
        } catch (Exception e) {
            return "";
        }
    }


}
