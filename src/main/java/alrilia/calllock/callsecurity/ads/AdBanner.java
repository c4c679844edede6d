/*
 * Places one ad banner view in a full-screen overlay container on the given activity. The
 * constructor turns the numeric banner position into a vertical and a horizontal code, asks
 * AdTools for the banner type and picks a loader. Each loader builds a view and hands it to
 * attachToLayout, which positions it, applies opacity and adds the container over the activity's
 * content. The container is kept in bannerLayout and the AdMob view in adView, so
 * removeBannerViews and destroyAdView act on whatever the last load created. The two static checks
 * report whether the banner or either interstitial slot is set to AdMob or to StartApp.
 */
package alrilia.calllock.callsecurity.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

public class AdBanner {
    private Activity activity = null;

    /**
     * Set only by loadAdMobBanner; destroyAdView acts on it and skips it while it is still null.
     */
    private AdView adView;

    /**
     * Null until the first attach; attachToLayout assigns it before anything can fail, so it stays
     * set even if a later step there throws.
     */
    RelativeLayout bannerLayout;

    public AdBanner(Activity activity,
                    String bannerPos, String opacity) {
        this.activity = activity;
            try {
                String align = "";
                String pos = "";

                // A non-numeric position throws here and the empty catch below swallows it, so no
                // banner is loaded and only activity is set.
                int iBannerPos = Integer.parseInt(bannerPos);

                // Positions below 4, including zero and negatives, go to the top ("1"); 4 and
                // above go to the bottom ("0").
                if (iBannerPos < 4) {
                    pos = "1";
                } else {
                    pos = "0";
                }

                // The remainder picks the side: 1 gives "1" (left), 2 gives "0" (centered) and 0
                // gives "2" (right). For example "5" is bottom-centered and "3" is top-right. A
                // negative position gives a negative remainder, leaves align empty, and
                // attachToLayout treats that as right.
                switch (iBannerPos % 3) {
                    case 0:
                        align = "2";
                        break;
                    case 1:
                        align = "1";
                        break;
                    case 2:
                        align = "0";
                        break;
                    default:
                        break;
                }


                int adMode = com.ppwdplib.atools.AdTools.getBannerType();

                // Type 1 shows nothing and type 10 reaches only the empty showBanner, so neither
                // places a view; type 9 loads StartApp, while 2 and any unlisted value load AdMob.
                switch (adMode) {
                    case 1:
                        showNothing(pos, align, opacity);
                        break;
                    case 2:
                        loadAdMobBanner(pos, align, opacity);
                        break;
                    case 9:
                        loadStartAppBanner(pos, align, opacity);
                        // falls through
                    case 10:
                        showBanner(pos, align, opacity);
                        break;
                    default:
                        loadAdMobBanner(pos, align, opacity);
                        break;
                }
            } catch (NumberFormatException e) {

            }
    }


    /**
     * Returns the container, or null if any exception escapes the steps below; the NewApi lint is
     * suppressed because setAlpha is only reached on API 11 and up.
     */
    @SuppressLint("NewApi")
    private RelativeLayout attachToLayout(View view, String pos, String align,
                                          String opacity) {
        RelativeLayout ret = null;

        try {
            // create the banner container and its LayoutParams
            bannerLayout = new RelativeLayout(activity);
            // WRAP_CONTENT keeps the banner at its own size so the parent-alignment rules below
            // can move it against an edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // set Banner params
            if (pos.equals("1")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if (align.equals("0")) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (align.equals("1")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            bannerLayout.addView(view, params);

            // Defaults to fully opaque; a non-numeric string leaves 1.0 and the alpha step is
            // skipped.
            float opacityFloat = 1.0f;

            try {
                opacityFloat = Float.valueOf(opacity);
            } catch (NumberFormatException e) {

            }

            // setting opacity for banner
            if (opacityFloat != 1.0f) {
                // View.setAlpha needs API 11, so older devices get the same effect from a
                // zero-length AlphaAnimation that keeps its end state.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    AlphaAnimation alpha = new AlphaAnimation(opacityFloat, opacityFloat);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    view.startAnimation(alpha);
                } else {
                    view.setAlpha(opacityFloat);
                }
            }


            // The container fills the whole window on top of the existing content, which is what
            // lets the top/bottom and left/right rules place the banner against the screen edges.
            activity.addContentView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ret = bannerLayout;
        } catch (Exception e) {

        }

        return ret;
    }

    private void loadAdMobBanner(String pos, String align, String opacity) {
        adView = new AdView(activity);
        adView.setAdUnitId(AdConfig.bannerAdUnitId.trim());

        // Any adSizeMode other than "smart_true", with case ignored, gets the fixed BANNER size.
        if (AdConfig.adSizeMode.equalsIgnoreCase("smart_true")) {
            adView.setAdSize(AdSize.SMART_BANNER);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }

        // The view is put in the layout before the request is sent.
        attachToLayout(adView, pos, align, opacity);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    private void showNothing(String pos, String align, String opacity) {

    }


    public static boolean isStartAppMode() {
        // The banner type is compared as an int but the two interstitial types as strings, so
        // those must be exactly "9"; " 9" would not match.
        return (com.ppwdplib.atools.AdTools.getBannerType() == 9 ||
                com.ppwdplib.atools.AdTools.getSecondaryInterstitialType().
                        equals("9")
                || com.ppwdplib.atools.AdTools.getInterstitialType().
                equals("9"));
    }

    private void loadStartAppBanner(String pos, String align, String opacity) {
        // Empties the container from an earlier attach before adding a new one; on the first call
        // bannerLayout is null and nothing is removed.
        removeBannerViews();
        attachToLayout(new Banner(activity), pos, align, opacity);
    }


    public static boolean isAdMobMode() {
        return (com.ppwdplib.atools.AdTools.getBannerType() == 2 ||
                com.ppwdplib.atools.AdTools.
                        getSecondaryInterstitialType().equals("2") ||
                com.ppwdplib.atools.AdTools.
                        getInterstitialType().equals("2"));
    }

    /**
     * Only the AdMob view is tracked, so a StartApp banner is not affected; nothing happens if no
     * AdMob banner was loaded.
     */
    public void destroyAdView() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void showBanner(String pos, String align, String opacity) {

    }

    public void removeBannerViews() {
        if (bannerLayout != null) {
            // Removes the banner views but leaves the now empty container attached to the
            // activity.
            bannerLayout.removeAllViewsInLayout();
        }
    }


}
