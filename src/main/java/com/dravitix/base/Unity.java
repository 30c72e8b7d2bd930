/*
 * Gives plug-in code one shared way to reach Unity: the current activity, its clipboard and
 * vibrator services, and messages sent to one named game object.
 */
package com.dravitix.base;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge to the Unity side: the Unity activity, its system services, and messages to the
 * game object that setDefaultCallUnityObjectName named.
 */
public class Unity {
    public static final Unity ins = new Unity();
    /**
     * Empty until set, and every sendMessage targets this name, so it must be set before answers
     * can reach the game.
     */
    public static String defaultGameObgectName = "";

    /**
     * Read afresh on every call, so it follows whichever activity Unity currently has; the service
     * getters below throw if it is null.
     */
    public Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public ClipboardManager getClipboard() {
        return (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public Vibrator getVibrator() {
        return (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void sendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(defaultGameObgectName, method, message);
    }
}
