/*
 * Produces device identifiers in two ways. getDeviceId reads the telephony device ID when
 * PlatformUtil.isLowVersion() holds and the phone-state permission is granted; otherwise it
 * returns the cached SP_DEVICES_ID, and failing that the Android ID. getDeviceId1 builds a
 * persistent random ID instead: it returns the static cache if set, otherwise reads a hidden file
 * at the external-storage root, otherwise MD5-hashes a random UUID plus the current time, writes
 * the hex to that file and caches it. SP_DEVICES_ID and the file are the state shared by these
 * paths. getLocalMac separately formats a network interface's hardware address.
 */
package com.dravitix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.dravitix.base.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class GetDeviceId {

    private static final String DEVICES_FILE_NAME = ".devicesyhxk"; //标识文件名称
    /**
     * "" means not yet known; getIMIEStatus calls equals on it directly, so it is expected to stay
     * non-null.
     */
    public static String SP_DEVICES_ID = ""; //缓存的设备ID
    /**
     * Empty, so the device file sits directly in the external storage root.
     */
    private static final String CACHE_DIR = ""; //缓存的总目录

    public static String getDeviceId(Activity activity){
        try {
            // Any exception from the lookup yields "" instead of propagating.
            return getIMIEStatus(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceId1(Activity activity){
        if (SP_DEVICES_ID!=null && !"".equals(SP_DEVICES_ID)){
            return SP_DEVICES_ID;
        }
        // Without write permission this starts a permission request and returns "" now; a later
        // call, after the grant, can go on.
        if (!PermissionUtil.verifyStoragePermissions(activity)){
            return "";
        }
        String deviceId = readDeviceID(activity);
        System.out.println("deviceId:"+deviceId);
        // A file that exists but is empty reads as "" and falls through to generating a new ID,
        // which then overwrites it.
        if (deviceId!=null && !"".equals(deviceId)){
            SP_DEVICES_ID = deviceId;
            return deviceId;
        }
        StringBuffer sb = new StringBuffer();
        // sb was just created and is empty, so this branch always runs.
        if(sb.length() <= 0){
            //使用随机UUID和当前时间生成唯一标识
            sb.append(UUID.randomUUID().toString());
            sb.append(System.currentTimeMillis()+"");
        }
        // e.g. a 36-character UUID plus a 13-digit millisecond time is hashed into 32 lowercase
        // hex characters.
        String deviceIdMd5 = GetDeviceId.getMD5(sb.toString(), false);
        boolean r = GetDeviceId.saveDeviceID(deviceIdMd5, activity);
        // If the file cannot be written, nothing is cached and the caller gets "", so the next
        // call tries again with a fresh random value.
        if (!r){
            return "";
        }
        SP_DEVICES_ID = deviceIdMd5;
        System.out.println("deviceId md5:"+SP_DEVICES_ID);
        return deviceIdMd5;
    }

    //读取
    public static String readDeviceID(Context context) {
        try {
            File file = getDevicesDir(context);
            if (file==null){
                return "";
            }
            StringBuffer buffer = new StringBuffer();

            if (file.exists()) {
                try (InputStream in = new FileInputStream(file);
                     BufferedReader bufreader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                    int read = -1;
                    // Reads character by character until -1 (end of stream), so any trailing
                    // newline in the file becomes part of the ID.
                    while ((read = bufreader.read()) > -1) {
                        buffer.append((char) read);
                    }
                }
            }else{
                return "";
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 描述：获取设备ID缓存文件.
     */
    private static File getDevicesDir(Context context) {
        // Returns null when external storage is not mounted, which readDeviceID and saveDeviceID
        // both treat as no file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("使用外部存储");
            //外部存储器根目录
            File SDPATH = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
            if (!SDPATH.exists()){
                // The mkdirs result is only logged; a failure shows up later when the file is
                // opened.
                boolean b = SDPATH.mkdirs();
                System.out.println("文件目录不存在，开始创建："+b);
            }
            return new File(SDPATH, DEVICES_FILE_NAME);
        } else {
            System.out.println("不存在外部存储");
        }
        return null;
    }

    //写入
    public static boolean saveDeviceID(String msg, Context context) {
        try {
            File file = getDevicesDir(context);
            if (file == null){
                return false;
            }
            if (!file.exists()){
                file.createNewFile();
            }
            // FileOutputStream truncates the existing content, so the new ID replaces the old one
            // rather than being appended.
            try (OutputStream out = new FileOutputStream(file);
                 OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
                writer.write(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //MD5加密
    public static String getMD5(String content, boolean isUpperCase) {
        String s = "";
        try {
            //MD5加密
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] bytes = messageDigest.digest(content.getBytes());
            //转为32位十六进制字符串
            s = bytesToHex(bytes, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    //byte[] 转 Hex（16进制字符串）
    public static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        // Each byte becomes two hex digits; e.g. byte -1 becomes 255 after adding 256 and prints
        // as "ff", and byte 10 is below 16 so it gets a leading "0", giving "0a".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int iByte = bytes[i];
            if (iByte < 0) {
                iByte += 256;
            }
            if (iByte < 16)
                sb.append("0");
            sb.append(Integer.toHexString(iByte));
        }
        String hex = null;
        if (isUpperCase) {
            hex = sb.toString().toUpperCase();
        } else {
            hex = sb.toString().toLowerCase();
        }
        return hex;
    }


    /**
     * 获取设备ID
     * */
    private static String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm==null){
            return "";
        }
        String deviceId = "";
        try {
            // The hardware ID is tried only when isLowVersion holds and READ_PHONE_STATE is
            // already granted; no permission request is made here.
            if (PlatformUtil.isLowVersion()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = tm.getDeviceId();
                }

                if (deviceId!=null && !"".equals(deviceId)){
                    return deviceId;
                }
            }
            // On other versions, or when that ID is empty, a cached SP_DEVICES_ID wins over the
            // Android ID.
            if (!SP_DEVICES_ID.equals("")){
                return SP_DEVICES_ID;
            }else{
                if (deviceId==null || "".equals(deviceId)){
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                return deviceId;
            }
        } catch (Exception e) {
            // Any failure falls back in the same order: the cached ID first, then the Android ID.
            System.out.println("========================teleph"+e.getMessage());
            e.printStackTrace();
            if (!SP_DEVICES_ID.equals("")){
                return SP_DEVICES_ID;
            }else{
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return deviceId;
            }
        }
    }


    /**
     * 获取Mac地址
     * */
    public static String getLocalMac(Context context) {
        String mac = "";
        StringBuffer buf = new StringBuffer();
        try {
            // eth1 is tried first and wlan0 second; with neither present the result is "".
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            for (byte b : addr) {
                // Each byte prints as two uppercase hex digits and a colon, then the final colon
                // is removed; e.g. six bytes give 17 characters.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            mac = buf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return mac;
    }

}
