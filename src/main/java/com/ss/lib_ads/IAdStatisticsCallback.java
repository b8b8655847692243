/*
 * The interface an ad statistics consumer implements, with one method per ad event, each taking an
 * immutable AdShowInfo. Within this program, AdManager forwards shows to it, and AdLoader builds
 * the info.
 */
package com.ss.lib_ads;

/**
 * Told of each ad event, with what the ad SDK reported about the ad.
 */
public interface IAdStatisticsCallback {
    enum AdType {
        AD_BANNER, AD_NATIVE, AD_INTERACTION, AD_FULLVIDEO, AD_REWARD, AD_SPLASH
    }

    class AdShowInfo {
        private final AdType adType;
        /**
         * AdLoader always passes 0 here.
         */
        private final int firmId;
        private final String placementId;
        /**
         * AdLoader fills this with the same placement as placementId.
         */
        private final String toponPlacementId;
        /**
         * The eCPM as the ad SDK reports it, passed through unchanged.
         */
        private final double ecpm;

        public AdShowInfo(AdType adType, int firmId, String placementId, String toponPlacementId, double ecpm) {
            this.adType = adType;
            this.firmId = firmId;
            this.placementId = placementId;
            this.toponPlacementId = toponPlacementId;
            this.ecpm = ecpm;
        }

        public AdType getAdType() {
            return adType;
        }

        public int getFirmId() {
            return firmId;
        }

        public String getPlacementId() {
            return placementId;
        }

        public String getToponPlacementId() {
            return toponPlacementId;
        }

        public double getEcpm() {
            return ecpm;
        }
    }

    void onAdRequest(AdShowInfo event);

    void onAdShow(AdShowInfo event);

    void onAdClick(AdShowInfo event);

    void onAdClose(AdShowInfo event);

    void onAdReward(AdShowInfo event);

    void onAdError(AdShowInfo event);
}
