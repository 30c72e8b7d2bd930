/*
 * Callback run after the ad SDK init call has returned on the UI thread.
 */
package com.dravitix.ads;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
