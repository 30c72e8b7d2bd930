/*
 * Checks that one launch of GameMainActivity leaves every start-up effect in place: Unity's
 * current activity, the static instance, the WeChat handle, the OAID taken from MdidSdkHelper and
 * a showing consent dialog.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dravitix.base.Unity;
import com.dravitix.utils.MiitHelper;
import com.dravitix.weChat.WeChatSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    @After
    public void noOaid() {
        // Cleared after each test so that an OAID set here does not leak into tests that expect
        // none.
        MdidSdkHelper.deviceOaid = null;
    }

    @Test
    public void startSetsUnityActivityRegistersWeChatReadsOaidAndAsksForConsent() {
        // Set before the launch, because the OAID is requested during onCreate.
        MdidSdkHelper.deviceOaid = "oaid-1234";
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();

        assertEquals(activity, Unity.ins.getActivity());
        assertEquals(activity, GameMainActivity.Instance());
        assertNotNull(WeChatSDK.ins);
        assertEquals("oaid-1234", MiitHelper.OAID_DEVICES_ID);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agree button marks this dialog as the privacy one rather than some other dialog.
        assertNotNull(dialog.findViewById(com.unity3d.player.R.id.button_agree));
    }
}
