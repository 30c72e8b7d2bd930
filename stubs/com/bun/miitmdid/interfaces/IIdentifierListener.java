// Stand-in for the MSA SDK's listener (not served): called with what the OAID service answered.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
