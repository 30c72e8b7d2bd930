// Stand-in for the Unity engine's UnityPlayer, which is not served: it holds the Unity activity and
// logs (tag "Unity") each message that the game object would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
