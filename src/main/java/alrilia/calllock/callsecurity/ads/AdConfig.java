package alrilia.calllock.callsecurity.ads;

public class AdConfig {
    public static boolean debugEnabled = false;

    /**
     * AdBanner compares this with smart_true, ignoring case. Any other value yields the standard
     * AdMob banner size.
     */
    public static String adSizeMode = "smart_true";


    public static String appMode = "1";

    public static String accessCode = "1319";

    public static String settingsKey = "dp_sCallSecurity";
    /** The app id given by AdMob for your app. */

    public static String admobAppId = "YOUR_ADMOB_APP_ID";

    /** The Ad Unit ID for the banner we're showing. */
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

    /** The Ad Unit ID for the interstitial we're showing. */
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static String placeholderValue = "empty";

    public static String startAppDeveloperId = "YOUR_STARTAPP_DEVELOPER_ID";

    public static String startAppAppId = "YOUR_STARTAPP_APP_ID";

    public static String encodedValue = "73707e677472647e72767e7875747f3f72707d7d7d7e727a3f72707d7d6274726463786568";
}
