package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID identifier SDK's listener (not the real SDK).
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
