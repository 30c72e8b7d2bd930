// Small replacement for the emulator-check library (not served): looks for emulator signs in the
// device's build properties and reports what it read.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {

    /** True when a build property shows an emulator; the callback gets the properties read. */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String hardware = Build.HARDWARE.toLowerCase();
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        String product = Build.PRODUCT.toLowerCase();
        if (callback != null) {
            callback.findEmulator("hardware=" + Build.HARDWARE + "; fingerprint=" + Build.FINGERPRINT
                    + "; model=" + Build.MODEL + "; product=" + Build.PRODUCT);
        }
        return hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || product.startsWith("sdk") || product.contains("vbox") || product.contains("emulator");
    }
}
