/*
 * Fixed values: the two bundled asset pages that the consent dialog's links open, and the app,
 * merchant and key values that WeChat requests are built from.
 */
package com.dravitix;

/**
 * Settings. The WeChat values are placeholders that the game's own ids replace.
 */
public class Constants {
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
    public static final String POLICY_URL = "file:///android_asset/policy.html";

    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WX_MCH_ID = "0000000000";
    public static final String WX_PAY_KEY = "00000000000000000000000000000000";
}
