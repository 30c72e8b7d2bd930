/*
 * Checks ad SDK setup and the custom controller it receives. The controller decides from the app's
 * current permission grants whether the SDK may use location, phone state, wifi state and external
 * storage, and which IMEI and location it hands over. Each test launches the activity, initializes
 * ads and takes the controller back out of TTAdSdk's config. It then changes grants or system
 * state through Robolectric shadows and queries the controller again, so every answer must reflect
 * the state at call time rather than at init.
 */
package com.dravitix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.dravitix.GameMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsTest {
    private Application app;
    private TTCustomController controller;
    private boolean initialized;

    @Before
    public void init() {
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        // The listener only sets a flag, so the first test can tell whether init called it.
        MobileAds.initByteDanceAds(activity, "5001234", "SortPuzzle", true, () -> initialized = true);
        // Taken from the config, so the tests check the very object the SDK would use.
        controller = TTAdSdk.getConfig().getCustomController();
    }

    @Test
    public void initHandsTheSdkItsConfigThenCallsTheListener() {
        assertTrue(initialized);
        assertEquals("5001234", TTAdSdk.getConfig().getAppId());
    }

    @Test
    public void controllerAnswersFromTheCurrentGrants() {
        // With no grants every capability is off, and the IMEI is an empty string, not null.
        assertFalse(controller.isCanUseLocation());
        assertFalse(controller.isCanUsePhoneState());
        assertFalse(controller.isCanUseWifiState());
        assertEquals("", controller.getDevImei());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With fine location alone location stays off, and with write alone storage stays off; the
        // second grant below turns both on once coarse location and read storage are added.
        assertFalse(controller.isCanUseLocation());
        assertFalse(controller.isCanUseWriteExternal());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        // Phone state and wifi state each need only their own permission, and the IMEI then comes
        // from TelephonyManager.
        assertTrue(controller.isCanUsePhoneState());
        assertTrue(controller.isCanUseWifiState());
        assertEquals("imei-1", controller.getDevImei());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(controller.isCanUseLocation());
        assertTrue(controller.isCanUseWriteExternal());
    }

    @Test
    public void locationPrefersGpsThenNetwork() {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 31.2, 121.5));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both providers hold a last fix, yet without a location grant the answer is null.
        assertNull(controller.getTTLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With both providers enabled GPS wins: 31.2, 121.5 rather than the network's 39.9.
        TTLocation gps = controller.getTTLocation();
        assertEquals(31.2, gps.getLatitude(), 0);
        assertEquals(121.5, gps.getLongitude(), 0);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled the network provider's fix is used.
        assertEquals(39.9, controller.getTTLocation().getLatitude(), 0);

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With neither provider enabled there is no location, even though the last fixes are still
        // stored.
        assertNull(controller.getTTLocation());
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
