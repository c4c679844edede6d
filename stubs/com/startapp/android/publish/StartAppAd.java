// Stand-in for the StartApp SDK's StartAppAd: a load is received at once; no ad is fetched or
// shown.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        listener.onReceiveAd(this);
    }

    /** Shows the loaded ad over the activity; the stand-in has none to show. */
    public static void b(Activity activity) {
    }
}
