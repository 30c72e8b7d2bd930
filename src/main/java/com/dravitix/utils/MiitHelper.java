/*
 * Requests the device OAID through the SDK and stores the answer in a static field that other code
 * reads later. The answer arrives in OnSupport, so the field stays empty until that callback runs.
 */
package com.dravitix.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the phone maker's OAID service (through the MSA SDK) for the device's OAID, and keeps it in
 * OAID_DEVICES_ID: "" where the phone has no such service.
 */
public class MiitHelper implements IIdentifierListener {
    public static String OAID_DEVICES_ID = "";

    public static void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, new MiitHelper());
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // No support, no supplier and a null OAID all end as an empty string, so readers never see
        // null.
        String oaid = isSupport && supplier != null ? supplier.getOAID() : null;
        OAID_DEVICES_ID = oaid == null ? "" : oaid;
    }
}
