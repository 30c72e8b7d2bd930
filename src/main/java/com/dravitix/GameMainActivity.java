/*
 * Starts the game. On creation it records itself as the static instance, then registers WeChat,
 * starts the OAID request and runs the privacy agreement step, in that order.
 */
package com.dravitix;

import android.os.Bundle;

import com.dravitix.privacy.PrivacyHelper;
import com.dravitix.utils.MiitHelper;
import com.dravitix.weChat.WeChatSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: the Unity activity, which registers WeChat, starts the OAID look-up and asks for
 * privacy consent on a first launch.
 */
public class GameMainActivity extends UnityPlayerActivity {
    /**
     * Null until the first onCreate, then replaced by each new one.
     */
    private static GameMainActivity instance;

    public static GameMainActivity Instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        WeChatSDK.register(this);
        MiitHelper.getDeviceIds(this);
        PrivacyHelper.handleAgreement();
    }
}
