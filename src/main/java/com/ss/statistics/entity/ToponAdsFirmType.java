/*
 * Maps numeric firm ids to ad network constants. The ids in the list are all distinct, so a lookup
 * has at most one match.
 */
package com.ss.statistics.entity;

/**
 * The ad networks, with the firm ids their ads are reported under.
 */
public enum ToponAdsFirmType {
    FACEBOOK(1), ADMOB(2), INMOBI(3), APPLOVIN(5), MINTEGRAL(6), GDT(8), UNITY_ADS(12), PANGLE(15),
    BAIDU(22), KUAISHOU(28), SIGMOB(29);

    public final int firmId;

    ToponAdsFirmType(int firmId) {
        this.firmId = firmId;
    }

    /**
     * The network reported under firmId, or null for an id that names none.
     */
    public static ToponAdsFirmType getAdsFirmType(int firmId) {
        // This is a linear scan over values(). An id such as 4, or any id not listed, falls
        // through the loop and gets null, so callers must check for it.
        for (ToponAdsFirmType type : values()) {
            if (type.firmId == firmId) {
                return type;
            }
        }
        return null;
    }
}
