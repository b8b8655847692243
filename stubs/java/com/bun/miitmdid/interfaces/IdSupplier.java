package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID identifier SDK's id supplier (not the real SDK).
 */
public interface IdSupplier {
    String getOAID();
}
