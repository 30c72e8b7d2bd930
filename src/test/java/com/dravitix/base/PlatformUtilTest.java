/*
 * Exercises PlatformUtil's static methods one at a time against a Robolectric device, launching
 * GameMainActivity before each test so that it is Unity's current activity. Most tests change one
 * piece of system state through a shadow, such as the clipboard, vibrator, package manager,
 * battery broadcasts, build properties or wifi scan results. They then compare what PlatformUtil
 * returns, or the intent it started on the activity. apk writes a small zip to disk, with an
 * optional APK signing block, to test the channel read, and the same file serves the installer
 * test. The emulator check caches its result in a private static flag, which one test resets by
 * reflection.
 */
package com.dravitix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dravitix.GameMainActivity;
import com.dravitix.utils.ApkUtil;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {
    private GameMainActivity activity;
    private Application app;

    @Before
    public void start() {
        // The methods under test reach context and start activities through this activity, which
        // is why the started intents are read from its shadow.
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void noOaid() {
        // Cleared so an OAID set by one test does not carry into the next.
        MdidSdkHelper.deviceOaid = null;
    }

    /**
     * Gives the shadow package manager an activity to resolve an intent to; only the package and
     * class name are filled in.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void clipboardCopyThenPaste() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", PlatformUtil.pasteByClipboard());
        PlatformUtil.copy2Clipboard("invite-code-7");
        assertEquals("invite-code-7", PlatformUtil.pasteByClipboard());
    }

    @Test
    public void vibrateThenCancel() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        PlatformUtil.vibrate(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow records the same 300 ms that was asked for.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        PlatformUtil.cancelVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void buildTimeIsStampedByTheBuild() {
        // Only the format is checked: a four-digit year, month and day, then hours, minutes and
        // seconds, so any build moment passes.
        assertTrue(PlatformUtil.getBuildTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void deviceIdIsTheOaidFromApi29() {
        // No OAID has been reported yet, so the id is empty.
        assertEquals("", PlatformUtil.getDeviceId());
        MdidSdkHelper.deviceOaid = "oaid-42";
        // A fresh launch requests the OAID again during onCreate, so getDeviceId now returns the
        // new value.
        Robolectric.buildActivity(GameMainActivity.class).setup();
        assertEquals("oaid-42", PlatformUtil.getDeviceId());
    }

    @Test
    public void channelIsReadFromTheInstalledApk() throws IOException {
        // getChannel reads the file at sourceDir; an APK with no channel block gives official.
        activity.getApplicationInfo().sourceDir = apk(null).getPath();
        assertEquals("official", PlatformUtil.getChannel());
        activity.getApplicationInfo().sourceDir = apk("{\"channel\":\"huawei\",\"extra\":1}").getPath();
        // Only the channel key of the JSON is used; the extra key is ignored.
        assertEquals("huawei", PlatformUtil.getChannel());
    }

    /** A zip, with an APK signing block that holds channelJson as pair 0x71777777 when given. */
    private static File apk(String channelJson) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // One entry is enough for the zip to have a central directory and an end record to
            // patch.
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[64]);
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer tail = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // With no zip comment the end-of-central-directory record is the last 22 bytes, and its
        // offset 16 holds where the central directory starts, which is where the block has to go.
        int centralDirectory = tail.getInt(bytes.length - 22 + 16);
        byte[] block = new byte[0];
        if (channelJson != null) {
            byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
            // size counts everything after the leading size field: the pair's 8-byte length, its
            // 4-byte id and the value, then the 8-byte trailing size and the 16-byte magic. For
            // the 30-byte JSON below that is 12 + 30 + 24 = 66, and the buffer is 74 bytes once
            // the leading size is added.
            long size = 12 + value.length + 24;
            ByteBuffer b = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            // The pair length, 4 + value, covers the id and the value but not the length field
            // itself.
            b.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size);
            // The magic ends the block, and the block sits directly before the central directory,
            // which is where an APK signing block is looked for.
            b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            block = b.array();
            // The end record's offset moves forward by the block's length, since the central
            // directory now starts after the block; without this the zip would no longer point to
            // its central directory.
            tail.putInt(bytes.length - 22 + 16, centralDirectory + block.length);
        }
        File file = File.createTempFile("game", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written in the order entries, block, then central directory and end record.
            out.write(bytes, 0, centralDirectory);
            out.write(block);
            out.write(bytes, centralDirectory, bytes.length - centralDirectory);
        }
        return file;
    }

    @Test
    public void toastShowsTheMessage() {
        // toast returns an empty string, and the shadow records the text it showed.
        assertEquals("", PlatformUtil.toast("saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayIsInstalledWhenSomethingHandlesItsScheme() {
        // With nothing handling the alipays scheme the answer is the string 0; once a handler is
        // registered for exactly that intent it becomes 1.
        assertEquals("0", PlatformUtil.isAlipayAppInstall(""));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), handler("com.eg.android.AlipayGphone"));
        assertEquals("1", PlatformUtil.isAlipayAppInstall(""));
    }

    @Test
    public void entranceDropsEveryApp() {
        PlatformUtil.AppEntrance = "app12app";
        // Every occurrence of app is removed: app12app gives 12, and null stays null.
        assertEquals("12", PlatformUtil.getEntrance());
        PlatformUtil.AppEntrance = null;
        assertNull(PlatformUtil.getEntrance());
        // Reset to empty so that later tests do not see null.
        PlatformUtil.AppEntrance = "";
    }

    @Test
    public void installedPackagesAreListedAndFound() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);

        assertTrue(PlatformUtil.isAvilible("com.tencent.mm"));
        // The lookup uses the exact, case-sensitive package name.
        assertFalse(PlatformUtil.isAvilible("com.Tencent.mm"));
        // The list is JSON, so each name appears in quotes.
        assertTrue(PlatformUtil.getInstalledApps().contains("\"com.tencent.mm\""));
    }

    @Test
    public void jumpAppOpensTheUrl() {
        PlatformUtil.jumpApp("https://example.com/page");
        // The view intent is started on the Unity activity, so that activity's shadow records it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
    }

    @Test
    public void versionAndPackageComeFromTheManifest() {
        // These values come from the test build's manifest.
        assertEquals(1, PlatformUtil.getVersionCode());
        assertEquals("1.0.0", PlatformUtil.getVersionName());
        assertEquals("com.dravitix.game.sortpuzzle", PlatformUtil.getPackageName());
        assertFalse(PlatformUtil.isLowVersion());
    }

    @Test
    public void installPackageOpensTheSystemInstaller() throws IOException {
        File apk = apk(null);
        // The file exists, but no installer is registered yet, so the resolve check returns false.
        assertFalse(ApkUtil.installPackage(apk.getPath()));
        // The registered intent must equal the one ApkUtil builds: a content URI under the
        // package's .fileprovider authority whose path is root followed by the file's canonical
        // path, with the APK MIME type.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://com.dravitix.game.sortpuzzle.fileprovider/root" + apk.getCanonicalPath()),
                        "application/vnd.android.package-archive"), handler("com.android.packageinstaller"));
        // A missing file returns false before the installer lookup.
        assertFalse(ApkUtil.installPackage(apk.getPath() + ".missing"));
        // Called through PlatformUtil, the existing file now resolves and the installer starts.
        assertTrue(PlatformUtil.installPackage(apk.getPath()));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant is what lets the installer open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void batteryLevelAndChargeSource() {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // The level is read from BatteryManager's capacity property.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        assertEquals(77, PlatformUtil.getBattery());

        // Each row holds status, plug source and expected result: charging or full on USB gives 1
        // and on AC gives 2, discharging gives 0, and wireless also gives 0 even while charging.
        int[][] cases = {
                {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 1},
                {BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 2},
                {BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 0},
                {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS, 0}};
        for (int[] c : cases) {
            // The charge source is read from the sticky battery broadcast, and each new one
            // replaces the last.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_STATUS, c[0]).putExtra(BatteryManager.EXTRA_PLUGGED, c[1]));
            assertEquals(c[2], PlatformUtil.getBatteryCharge());
        }
    }

    @Test
    public void emulatorIsCheckedOnceAndReportsWhatItRead() throws Exception {
        // Cleared by reflection so the first check reads the build values afresh instead of an
        // earlier test's cached answer.
        java.lang.reflect.Field checked = PlatformUtil.class.getDeclaredField("_isEmulatorChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setFingerprint("Xiaomi/cepheus/cepheus:11/RKQ1/V12:user/release-keys");
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setProduct("cepheus");
        // These device-like values give 0, and the property string reports what was read.
        assertEquals(0, PlatformUtil.checkIsRunningInEmulator());
        assertTrue(PlatformUtil.getSysPropertyInfo().contains("hardware=qcom"));

        ShadowBuild.setHardware("ranchu");
        // Still 0 after the hardware change, because the cached result is returned without reading
        // the build again.
        assertEquals(0, PlatformUtil.checkIsRunningInEmulator());
        checked.set(null, false);
        // Clearing the flag makes the check run again, and the new hardware value gives 1.
        assertEquals(1, PlatformUtil.checkIsRunningInEmulator());
        assertTrue(PlatformUtil.getSysPropertyInfo().contains("hardware=ranchu"));
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws JSONException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PlatformUtil.hasPermissions(Manifest.permission.CAMERA));
        // True only when every listed permission is granted.
        assertFalse(PlatformUtil.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));

        // The permissions arrive as a JSON array string and are requested in that order with the
        // given request code.
        PlatformUtil.requestPermissions("why", 7, "[\"android.permission.RECORD_AUDIO\",\"android.permission.CAMERA\"]");
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // A plain string that is not a JSON array throws JSONException to the caller.
        assertThrows(JSONException.class, () -> PlatformUtil.requestPermissions("why", 8, "android.permission.CAMERA"));

        // Starts the EasyPermissions settings dialog activity with the given title and text.
        PlatformUtil.goPhoneSetting("Permissions", "Open settings to allow the camera");
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsStateAndSettings() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow starts with notifications enabled.
        assertTrue(PlatformUtil.isNotificationEnabled());
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(PlatformUtil.isNotificationEnabled());

        PlatformUtil.goNotificationSetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The settings intent carries this app's package in the extra, so the notification page
        // opens for this app.
        assertEquals("com.dravitix.game.sortpuzzle", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void macIsEmptyOrSixHexBytes() {
        // Passes when the MAC is empty or six upper-case hex pairs joined by colons, so the test
        // holds whether or not a MAC can be read.
        assertTrue(PlatformUtil.getMac().matches("|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void wifiStateListsTheLastScan() {
        ScanResult home = new ScanResult();
        home.SSID = "home";
        ScanResult office = new ScanResult();
        office.SSID = "office";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, office));
        // The SSIDs come back as a JSON array in scan order.
        assertEquals("[\"home\",\"office\"]", PlatformUtil.getWifiState());
    }
}
