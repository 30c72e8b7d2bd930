/*
 * Checks the device-id helpers under Robolectric. Each test starts from a set-up GameMainActivity,
 * a shadowed TelephonyManager, a fixed Android id in both settings tables and an empty static
 * GetDeviceId.SP_DEVICES_ID. Tests then grant permissions and set telephony ids one step at a time
 * to see which source each helper answers with. Calls that must take the pre-API-29 path go
 * through belowApi29. The stored-id test expects a random lowercase 32-hex MD5 that is written to
 * a hidden file on external storage and read back once the static cache is cleared.
 */
package com.dravitix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dravitix.GameMainActivity;
import com.dravitix.base.PlatformUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private GameMainActivity activity;
    private Application app;
    /**
     * Shadow of the application's TelephonyManager, so tests can set the IMEI and device id it
     * reports, per slot or by default.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The fixed Android id that every fallback assertion expects.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-9");
        // Android answers Settings.System's android_id from Secure; Robolectric keeps the two apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-9");
        // SP_DEVICES_ID is static and outlives a test, so it is cleared here; otherwise an id
        // cached by one test would answer in the next.
        GetDeviceId.SP_DEVICES_ID = "";
    }

    /**
     * Runs one call as if on Android 9 (API 28), so code that checks SDK_INT below 29 takes its
     * telephony branch. The finally block restores the real SDK_INT even if the call throws,
     * because the static field would otherwise leak into later tests.
     */
    private static <T> T belowApi29(java.util.function.Supplier<T> call) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            return call.get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void deviceIdBelowApi29ComesFromTelephony() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setDeviceId("imei-555");
        assertEquals("imei-555", belowApi29(PlatformUtil::getDeviceId));
    }

    @Test
    public void firstDeviceIdTriesEachTelephonyIdThenAndroidId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each step sets a source that must outrank all the ones set before it, so the answer
        // climbs: Android id, slot-1 IMEI, slot-1 device id, slot-0 IMEI, default IMEI, then
        // default device id.
        assertEquals("android-id-9", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setImei(1, "imei-slot1");
        assertEquals("imei-slot1", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setDeviceId(1, "device-slot1");
        assertEquals("device-slot1", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setImei(0, "imei-slot0");
        assertEquals("imei-slot0", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setImei("imei");
        assertEquals("imei", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setDeviceId("device");
        assertEquals("device", DeviceIdUtils.getFirstDeviceId(activity));
    }

    @Test
    public void getDeviceIdPrefersTelephonyBelowApi29ThenTheCachedIdThenAndroidId() {
        telephony.setDeviceId("imei-555");
        // READ_PHONE_STATE is not granted yet, so the telephony id is skipped even though one is
        // set.
        assertEquals("android-id-9", GetDeviceId.getDeviceId(activity));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("imei-555", belowApi29(() -> GetDeviceId.getDeviceId(activity)));
        GetDeviceId.SP_DEVICES_ID = "cached";
        // At the test's real SDK level, a non-empty cached id answers ahead of the Android id.
        assertEquals("cached", GetDeviceId.getDeviceId(activity));
        // Below API 29, telephony still outranks the cached id.
        assertEquals("imei-555", belowApi29(() -> GetDeviceId.getDeviceId(activity)));
        telephony.setDeviceId(null);
        GetDeviceId.SP_DEVICES_ID = "";
        // With the telephony id gone and the cache empty, only the Android id is left.
        assertEquals("android-id-9", belowApi29(() -> GetDeviceId.getDeviceId(activity)));
    }

    @Test
    public void storedIdIsARandomMd5KeptOnExternalStorage() throws Exception {
        // Without storage grants the helper returns an empty string and asks the activity for read
        // and then write permission, in that order.
        assertEquals("", GetDeviceId.getDeviceId1(activity));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write granted and storage mounted: the helper can now create the id and write the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = GetDeviceId.getDeviceId1(activity);
        assertTrue(id.matches("[0-9a-f]{32}"));
        File file = new File(Environment.getExternalStorageDirectory(), ".devicesyhxk");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Clearing the static cache forces the next call to read the file back, and it must return
        // the same id.
        GetDeviceId.SP_DEVICES_ID = "";
        assertEquals(id, GetDeviceId.getDeviceId1(activity));
    }

    @Test
    public void md5IsPaddedHexInEitherCase() {
        // The MD5 of "abc" is a standard test vector; the boolean flag only switches the hex to
        // uppercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GetDeviceId.getMD5("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", GetDeviceId.getMD5("abc", true));
    }

    @Test
    public void imeiNeedsThePhoneStateGrantElseAndroidIdStandsIn() {
        telephony.setDeviceId("imei-555");
        // Without READ_PHONE_STATE getIMEI returns an empty string even though telephony holds an
        // id, while getAndroidId still reads the fixed setting.
        assertEquals("", GetImei.getIMEI(activity, false));
        assertEquals("android-id-9", GetImei.getAndroidId(activity));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("imei-555", GetImei.getUniqueId(activity));
    }
}
