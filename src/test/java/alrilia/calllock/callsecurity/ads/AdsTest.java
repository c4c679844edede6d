/*
 * Robolectric tests for the ad classes, choosing each network through the ad.banner and
 * ad.interstitial system properties that the AdTools stub reads: 2 is AdMob, 9 is StartApp, and 1
 * or an unknown name gives no ad. bannerView builds an AdBanner on a bare activity and returns the
 * first child of its bannerLayout, or null if there is none. The tests then check the view's
 * class, layout rules and alpha. They also check that a refused banner adds no layer to the
 * content frame. The properties are shared by the whole process, so clearNetworks removes them
 * after every test, and an unset slot falls back to the stub's default of 2.
 */
package alrilia.calllock.callsecurity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void clearNetworks() {
        System.clearProperty("ad.banner");
        System.clearProperty("ad.interstitial");
    }

    private View bannerView(String bannerType, String pos, String opacity) {
        System.setProperty("ad.banner", bannerType);
        AdBanner banner = new AdBanner(activity, pos, opacity);
        // Null covers both a missing layout and an empty one, so callers only see whether a banner
        // was shown.
        return banner.bannerLayout == null || banner.bannerLayout.getChildCount() == 0 ? null : banner.bannerLayout.getChildAt(0);
    }

    @Test
    public void bannerTypeChoosesTheNetwork() {
        assertTrue(bannerView("2", "5", "1.0") instanceof AdView);
        assertTrue(bannerView("9", "5", "1.0") instanceof Banner);
        // The test counts the content frame's children before and after, so a banner of type 1 is
        // expected to add no wrapper layout either.
        int layers = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
        assertNull(bannerView("1", "5", "1.0"));
        assertEquals(layers, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void positionAndOpacityPlaceTheBanner() {
        // Position "3" is expected to mean top right, and opacity "0.5" to become the view's
        // alpha; the test reads the RelativeLayout rules the banner was given.
        View topRight = bannerView("2", "3", "0.5");
        int[] rules = ((RelativeLayout.LayoutParams) topRight.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0.5f, topRight.getAlpha(), 0f);

        int layers = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
        // A position that is not a number is expected to give no banner and no new layer.
        assertNull(bannerView("2", "bottom", "1.0"));
        assertEquals(layers, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void interstitialIsReadyOnlyFromAKnownNetwork() {
        // The AdMob path uses the InterstitialAd stub, which loads at once, so the manager is
        // expected to be ready right after construction.
        System.setProperty("ad.interstitial", "2");
        InterstitialAdManager adMob = new InterstitialAdManager(activity, false);
        assertTrue(adMob.isAdReady());
        // The stub's show() reports the ad closed synchronously, so the manager's close handling
        // has already run when this returns.
        adMob.showAd();
        // Closing the shown ad loads the next one.
        assertTrue(adMob.isAdReady());

        System.setProperty("ad.interstitial", "9");
        // StartAppAd.loadAd in the stub calls onReceiveAd at once, so the StartApp path is
        // expected to be ready as well.
        assertTrue(new InterstitialAdManager(activity, false).isAdReady());

        System.setProperty("ad.interstitial", "none");
        // An unknown network name is expected to leave interstitialAd null, and isAdReady must
        // then answer false instead of failing.
        InterstitialAdManager none = new InterstitialAdManager(activity, false);
        assertNull(none.interstitialAd);
        assertFalse(none.isAdReady());
    }
}
