/*
 * Loads and shows one full-screen interstitial ad from AdMob or StartApp, chosen by a numeric type
 * string from AdTools. The constructor reads the primary or the secondary type, parses it into
 * adMode and preloads; showAd and isAdReady later switch on that same adMode, which is set only in
 * the constructor. After each show a new ad is requested: AdMob through onAdClosed in adListener,
 * StartApp directly in showStartAppAd. StartApp readiness is tracked in adLoaded, while AdMob
 * readiness is read from the InterstitialAd itself.
 */
package alrilia.calllock.callsecurity.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class InterstitialAdManager {
    Activity activity;

    // AdMob Interstitial Ad
    InterstitialAd interstitialAd;

    // StartApp Interstitial Ad
    StartAppAd startAppAd;
    /**
     * Parsed interstitial type; -1 when the string is not a number.
     */
    int adMode;
    /**
     * Set true only by StartApp's receive callback and reset to false at each StartApp load.
     */
    private boolean adLoaded;

    /**
     * These final fields have constant initializers, which lets the switches below use them as
     * case labels; only modeTwo, modeNine and modeTen are used there.
     */
    public final int modeOne = 0x01;

    public final int modeTwo = 0x02;

    public final int modeThree = 0x03;

    public final int modeFour = 0x04;

    public final int modeFive = 0x05;

    public final int modeSix = 0x06;

    public final int modeSeven = 0x07;

    public final int modeEight = 0x08;

    public final int modeNine = 0x09;

    public final int modeTen = 0x0A;

    boolean useSecondaryKey = false;

    public InterstitialAdManager(Activity activity, boolean useSecondaryKey) {
        this.activity = activity;
        this.useSecondaryKey = useSecondaryKey;
        // A StartApp object exists whatever the mode, so startAppAd is non-null even when AdMob is
        // chosen.
        startAppAd = new StartAppAd(activity);

        adLoaded = false;

        String keyResult;

        if (!useSecondaryKey) {
            keyResult = com.ppwdplib.atools.AdTools.getInterstitialType();
            try {
                adMode = Integer.parseInt(keyResult);
            } catch (NumberFormatException e) {
                adMode = -1;
            }
        } else {
            keyResult = com.ppwdplib.atools.AdTools.getSecondaryInterstitialType();
            try {
                adMode = Integer.parseInt(keyResult);
            } catch (NumberFormatException e) {
                adMode = -1;
            }
        }

        // 2 preloads AdMob and 9 StartApp; 10, -1 and any other value load nothing, and showAd
        // then does nothing.
        switch (adMode) {
            case modeTwo:
                loadAdMob();
                break;
            case modeNine:
                loadStartApp();
                break;
            case modeTen:
                prepareNone();
                break;
            default:
                break;
        }
    }

    /**
     * A field initializer runs before the constructor body, so this listener is already set when
     * the constructor calls loadAdMob. Messages given to logMessage are dropped, as its body is
     * empty.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            logMessage("Load thanh cong !!!!!!!!1");
            if (interstitialAd != null) {
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            logMessage("Load bi loi errorCode : " + errorCode);
        }

        @Override
        public void onAdClosed() {
            // Requests the next ad as soon as the shown one is closed, so a later showAd can find
            // one loaded.
            reloadAdMob();
        }
    };

    private void reloadAdMob() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void prepareNone() {

    }

    private void loadAdMob() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AdConfig.interstitialAdUnitId.trim());
        interstitialAd.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadStartApp() {
        adLoaded = false;
        // A fresh instance replaces the previous one at each load; a failed load leaves adLoaded
        // false.
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }

            @Override
            public void onReceiveAd(Ad ad) {
                adLoaded = true;
            }
        });
    }

    public void showAd() {
        switch (adMode) {
            case modeTwo:
                // If the ad has not finished loading the call does nothing; no show is queued for
                // later.
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
                break;
            case modeNine:
                showStartAppAd();
                break;
            default:
                break;
        }
    }

    public void logMessage(String message) {
    }

    public boolean isAdReady() {
        boolean result = false;

        // Type 9 reports adLoaded; any value other than 2 and 9 reports true only if an AdMob ad
        // exists and is loaded, so -1 gives false.
        switch (adMode) {
            case modeTwo:
                result = interstitialAd.isLoaded();
                break;
            case modeNine:
                result = adLoaded;
                break;
            default:
                result = interstitialAd != null && interstitialAd.isLoaded();
                break;
        }

        return result;
    }

    public void showStartAppAd() {
        if (startAppAd != null) {
            // The next StartApp ad is requested right after this call, which keeps adLoaded false
            // until it arrives.
            StartAppAd.b(activity);
            loadStartApp();
        }
    }
}
