// Stand-in for the MSA SDK, which is not served, and the phone maker's OAID service behind it: a
// phone without the service, which has no OAID unless a test gives one in deviceOaid.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** The OAID that this phone's service holds; null for a phone without the service. */
    public static String deviceOaid;

    /** Answers the listener at once; returns 0 when the service answered, 1 when there is none. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        if (oaid == null) {
            listener.OnSupport(false, null);
            return 1;
        }
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
