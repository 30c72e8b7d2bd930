// Stand-in for the Unity engine's UnityPlayerActivity, which is not served: a plain activity that
// makes itself UnityPlayer.currentActivity when created. No engine or game view runs here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
