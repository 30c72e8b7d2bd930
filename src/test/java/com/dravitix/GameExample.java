/*
 * Runs a demo rather than a check. It starts the activity as the app would, names the game object,
 * calls the plug-in's query methods as the game's scripts would, and prints each result. It ends
 * with ad SDK setup, whose listener prints only if the SDK calls it back. Nothing is asserted, so
 * the test passes unless a call throws.
 */
package com.dravitix;

import com.dravitix.ads.MobileAds;
import com.dravitix.base.PlatformUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches GameMainActivity in Robolectric (the Android host), then plays Unity's part,
 * calling the plug-in as the game's C# would and printing what comes back.
 * Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        // setup() drives the activity through create, start and resume, so onCreate has already
        // registered WeChat and started the OAID request before any plug-in call.
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        System.out.println("Launched " + activity.getClass().getName());

        // Comes first because messages sent to Unity go to the name set here.
        PlatformUtil.setDefaultCallUnityObjectName("GameRoot");
        System.out.println("package       " + PlatformUtil.getPackageName());
        System.out.println("version       " + PlatformUtil.getVersionName() + " (" + PlatformUtil.getVersionCode() + ")");
        System.out.println("build time    " + PlatformUtil.getBuildTime());
        System.out.println("channel       " + PlatformUtil.getChannel());
        System.out.println("device id     " + PlatformUtil.getDeviceId());
        System.out.println("battery       " + PlatformUtil.getBattery() + "%, charge " + PlatformUtil.getBatteryCharge());
        System.out.println("emulator      " + PlatformUtil.checkIsRunningInEmulator() + " (" + PlatformUtil.getSysPropertyInfo() + ")");
        // Copying and then pasting should print the same text back.
        PlatformUtil.copy2Clipboard("level-12");
        System.out.println("clipboard     " + PlatformUtil.pasteByClipboard());
        System.out.println("notifications " + PlatformUtil.isNotificationEnabled());
        MobileAds.initByteDanceAds(activity, "5001234", "SortPuzzle", false,
                () -> System.out.println("ads           initialized"));
    }
}
