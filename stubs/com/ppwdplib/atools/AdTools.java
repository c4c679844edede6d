// Stand-in for the ad-tools library that names the ad network of each slot (1 none, 2 AdMob,
// 9 StartApp): read from the system properties ad.banner, ad.interstitial and ad.secondary,
// 2 when unset.
package com.ppwdplib.atools;

public class AdTools {

    public static int getBannerType() {
        return Integer.parseInt(System.getProperty("ad.banner", "2"));
    }

    public static String getInterstitialType() {
        return System.getProperty("ad.interstitial", "2");
    }

    public static String getSecondaryInterstitialType() {
        return System.getProperty("ad.secondary", "2");
    }
}
