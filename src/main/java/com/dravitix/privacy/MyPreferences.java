/*
 * Reads and writes one boolean, whether the privacy agreement was accepted, in a private
 * preferences file named privacy.
 */
package com.dravitix.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The privacy consent, kept in the app's SharedPreferences so it survives a restart.
 */
public class MyPreferences {
    private static final String AGREE_PRIVACY_AGREEMENT = "agree_privacy_agreement";
    private final SharedPreferences preferences;

    private MyPreferences(Context context) {
        preferences = context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call, but all of them share one preferences file, so a value
     * written through one is seen by the others.
     */
    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    public boolean hasAgreePrivacyAgreement() {
        // Defaults to false, so a first launch reads as not agreed.
        return preferences.getBoolean(AGREE_PRIVACY_AGREEMENT, false);
    }

    public void setAgreePrivacyAgreement(boolean agree) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putBoolean(AGREE_PRIVACY_AGREEMENT, agree).apply();
    }
}
