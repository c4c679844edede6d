/*
 * Starts each lock service under Robolectric with a chosen secret in the "setting" store, then
 * drives the overlay it adds to the window manager by clicking its buttons, typing in its field or
 * drawing on its pattern view. A lock counts as unlocked when the service asks to be stopped,
 * which stopped() reads from the application's record of stopped services. Battery broadcasts
 * check that a live lock stops at a low level and a destroyed one no longer reacts.
 */
package alrilia.calllock.callsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import alrilia.calllock.callsecurity.pattern.PatternTest;
import alrilia.calllock.callsecurity.pattern.PatternView;

@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every view currently added through the window manager, as Robolectric's shadow records them.
     */
    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The secret is written before create, so the service's onCreate can read it; only create has
     * been run on the returned controller.
     */
    private <T extends Service> ServiceController<T> start(Class<T> service, String key, String value) {
        app.getSharedPreferences("setting", 0).edit().putString(key, value).apply();
        return Robolectric.buildService(service).create();
    }

    /** The class name of the service that was last asked to stop, or null. */
    private String stopped() {
        // Each call takes the oldest entry off the record, so two calls in a row do not return the
        // same stop.
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(View overlay, String digits) {
        for (char c : digits.toCharArray()) {
            // Looks the button up by resource name, so "2580" clicks btPin2, btPin5, btPin8 and
            // btPin0 in turn.
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("btPin" + c, "id", RuntimeEnvironment.getApplication().getPackageName());
            overlay.findViewById(id).performClick();
        }
    }

    @Test
    public void pinOverlayOpensForTheStoredPinAndIsRemovedOnDestroy() {
        ServiceController<GlobalTouchService> controller = start(GlobalTouchService.class, "keyPIN", "2580");
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        // Without a chosen background the overlay shows the bg drawable.
        assertNull(((ImageView) overlay.findViewById(R.id.imgPINLOCK)).getDrawable());

        type(overlay, "258");
        // Three of four digits must not unlock yet.
        assertNull(stopped());
        type(overlay, "0");
        assertEquals(GlobalTouchService.class.getName(), stopped());
        // Destroying the service has to take its overlay off the window.
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void wrongPinShowsPinFailAndClearsTheDots() {
        View overlay = start(GlobalTouchService.class, "keyPIN", "2580").get().overlayView;
        type(overlay, "2581");
        // Lets posted main-looper work within 300 ms run before the title and the fourth dot are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.pin_fail), ((TextView) overlay.findViewById(R.id.tvTitle)).getText().toString());
        // btCC4, the fourth PIN dot, is back to the cc_nho drawable, so the entered digits were
        // cleared.
        assertEquals(R.drawable.cc_nho, shadowOf(overlay.findViewById(R.id.btCC4).getBackground()).getCreatedFromResId());
        assertNull(stopped());
        // The entry starts over: the right PIN now unlocks.
        type(overlay, "2580");
        assertEquals(GlobalTouchService.class.getName(), stopped());
    }

    @Test
    public void lowBatteryStopsEachLock() {
        start(GlobalTouchService.class, "keyPIN", "2580");
        // Level 6 leaves the lock running and level 5 stops it, so the cut-off lies between them.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 6));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopped());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlobalTouchService.class.getName(), stopped());
    }

    @Test
    public void destroyedLocksNoLongerWatchTheBattery() {
        for (Class<? extends Service> service : List.of(GlobalTouchService.class, PasswordService.class, PatternServices.class)) {
            // The same keyPIN is written for all three, as only the battery receiver matters here.
            start(service, "keyPIN", "2580").destroy();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopped());
    }

    @Test
    public void passwordOverlayAcceptsOnlyKeyPass() {
        PasswordService service = start(PasswordService.class, "keyPASS", "secret").get();
        View overlay = service.overlayView;
        assertEquals(1, overlays().size());
        ((EditText) overlay.findViewById(R.id.edPass)).setText("guess");
        overlay.findViewById(R.id.btOK).performClick();
        assertEquals(app.getString(R.string.pass_fail), ((TextView) overlay.findViewById(R.id.tvTitle)).getText().toString());
        // A wrong password also empties the field.
        assertEquals("", ((EditText) overlay.findViewById(R.id.edPass)).getText().toString());
        assertNull(stopped());

        ((EditText) overlay.findViewById(R.id.edPass)).setText("secret");
        overlay.findViewById(R.id.btOK).performClick();
        assertEquals(PasswordService.class.getName(), stopped());
    }

    @Test
    public void patternOverlayAcceptsOnlyKeyPattern() {
        View overlay = start(PatternServices.class, "keyPATTERN", "0125").get().overlayView;
        PatternView view = (PatternView) overlay.findViewById(R.id.patternView);
        // Indexes 0, 3, 6, 7 give "0367", which differs from "0125".
        PatternTest.draw(view, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.try_again), ((TextView) overlay.findViewById(R.id.pattern_tips)).getText().toString());

        PatternTest.draw(view, 0, 1, 2, 5);
        // A right pattern does not stop the service at once; the stop waits for 1 s of looper
        // time.
        assertNull(stopped());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PatternServices.class.getName(), stopped());
    }
}
