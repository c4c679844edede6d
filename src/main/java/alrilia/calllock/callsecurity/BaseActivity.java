/*
 * Gives every screen that extends it an ad banner, built in onPostCreate after the screen's own
 * onCreate, and a call that takes the banner down again.
 */
package alrilia.calllock.callsecurity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import alrilia.calllock.callsecurity.ads.AdBanner;

/**
 * Lays an ad banner over each screen's content, bottom centred and opaque.
 */
public class BaseActivity extends AppCompatActivity {
    AdBanner adBanner;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        adBanner = new AdBanner(this, "5", "1.0");
    }

    /** Removes the banner and releases its ad view. */
    public void hideOverlay() {
        // adBanner is null until onPostCreate has run, so this must only be called after it.
        adBanner.removeBannerViews();
        adBanner.destroyAdView();
    }
}
