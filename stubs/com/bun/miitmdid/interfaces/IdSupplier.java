// Stand-in for the MSA SDK's IdSupplier (not served): the ids the OAID service hands back.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
