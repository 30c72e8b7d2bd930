/*
 * Starts the ad SDK on the activity's UI thread with a fixed configuration, then tells the caller
 * through a stored listener. initByteDanceAds builds a TTAdConfig and gives it a custom
 * controller, which answers the SDK's privacy questions. The controller checks runtime permissions
 * against the activity on every query, so grants made after init are seen the next time it is
 * asked. The listener sits in a static field and is read inside the posted Runnable. If a second
 * init call is made off the UI thread before the first Runnable runs, both runs notify the second
 * listener.
 */
package com.dravitix.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.dravitix.utils.GetImei;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MobileAds {

    /**
     * Shared by every init call; the posted Runnable reads this field, not the method parameter.
     */
    private static OnInitializationCompleteListener mCompleteListener;

    /**
     * Returns at once. From the UI thread, runOnUiThread runs the block immediately; from any
     * other thread it is queued and the listener fires later. enableTestMode only switches the SDK
     * debug flag, and direct downloads are allowed only on the Wi-Fi and 3G network states.
     */
    public static void initByteDanceAds(final Activity activity, final String appId,final String appName,final boolean enableTestMode, OnInitializationCompleteListener completeListener) {
        mCompleteListener = completeListener;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TTAdConfig config = new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false)
                        .appName(appName)
                        .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(enableTestMode)
                        .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                        .supportMultiProcess(false)
                        .customController(getController(activity))
                        .build();
                // The listener is called as soon as init returns, with no success check; a null
                // listener throws here on the UI thread.
                TTAdSdk.init(activity, config);
                mCompleteListener.onInitializationComplete();
            }
        });
    }

    private static TTCustomController getController(Activity activity) {
        return new MyTTCustomController(activity);
    }

    /**
     * Each answer is computed fresh from the activity's current permission grants; nothing is
     * cached.
     */
    private static class MyTTCustomController extends TTCustomController
    {
        private Activity _mainActivity;
        public  MyTTCustomController(Activity activity){
            _mainActivity = activity;

        }
        /**
         * 是否允许sdk主动使用地理位置信息
         *
         * @return 已获得定位权限时为true
         */
        @Override
        public boolean isCanUseLocation() {
            // Both coarse and fine location must be granted; either one alone gives false.
            return EasyPermissions.hasPermissions(_mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
        }

        /**
         * 向sdk提供最近一次已知的地理位置信息
         *
         * @return 返回地理位置信息，无定位权限时返回null
         */
        @Override
        public TTLocation getTTLocation() {
            // Without the grant the method returns null, before getLastKnownLocation is called.
            if(!isCanUseLocation()) return null;
            String bestProvider = null;
            LocationManager locationManager = (LocationManager) _mainActivity.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            // Only enabled providers are listed. GPS wins over network, and any other provider is
            // ignored, e.g. enabled [network, passive] selects network.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果gps可用，那么我们就使用gps
                bestProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //否则如果有网络则使用网络定位
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
            if(bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                if (location != null) {
                    return new TTLocation(location.getLatitude(),location.getLongitude());
                }
            }
            // Reached when no GPS or network provider is enabled or the chosen one has no cached
            // fix; falls back to the base class result.
            return super.getTTLocation();
        }

        /**
         * 是否允许sdk主动使用手机硬件参数，如：Imei
         *
         * @return 已获得读取手机状态权限时为true
         */
        @Override
        public boolean isCanUsePhoneState() {
            return EasyPermissions.hasPermissions(_mainActivity, Manifest.permission.READ_PHONE_STATE);
        }

        /**
         * 向sdk提供设备Imei信息
         *
         * @return 返回设备imei
         */
        @Override
        public String getDevImei() {
            // Not gated on isCanUsePhoneState here; false is passed to GetImei as-is.
            return GetImei.getIMEI(_mainActivity,false);
        }

        @Override
        public boolean isCanUseWifiState() {
            return EasyPermissions.hasPermissions(_mainActivity, Manifest.permission.ACCESS_WIFI_STATE);
        }

        @Override
        public boolean isCanUseWriteExternal() {
            // Requires both the read and the write storage grants.
            return EasyPermissions.hasPermissions(_mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
