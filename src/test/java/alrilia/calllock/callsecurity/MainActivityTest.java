/*
 * Builds a fresh MainActivity for each test and checks, through Robolectric shadows, what each
 * control starts or writes: started activities and services, stored preferences, toasts, the
 * contact list and the picked image. The splash and image tests also reach past MainActivity to
 * LoadActivity and GlobalTouchService, to check that what MainActivity stores is what they show.
 */
package alrilia.calllock.callsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import alrilia.calllock.callsecurity.lock.PassActivity;
import alrilia.calllock.callsecurity.lock.PatternActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test object for each test method, so every test gets its own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences setting = activity.getSharedPreferences("setting", 0);

    /**
     * Returns the class name of whatever the click started, activity first, then service, or null;
     * both lookups take the entry off Robolectric's record, so each click is judged on its own.
     */
    private String click(int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity.getApplication()).getNextStartedService();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The layer that BaseActivity lays over the content. */
    private static ViewGroup banner(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The banner layer is the last child added to the content view, after the screen's own
        // layout.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void splashOpensTheMainScreenAfterFiveSecondsAndHidesItsBanner() {
        Activity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(1, banner(splash).getChildCount());
        // At 4.9 s of looper time the splash has not moved on; 200 ms later, past 5 s, it has
        // started MainActivity and finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Leaving the splash also empties its banner layer.
        assertEquals(0, banner(splash).getChildCount());
    }

    @Test
    public void buttonsOpenTheSetupScreensAndStartTheLocks() {
        assertEquals(PassActivity.class.getName(), click(R.id.btPass));
        assertEquals(PatternActivity.class.getName(), click(R.id.btPattern));
        assertEquals(GlobalTouchService.class.getName(), click(R.id.btLockPin));
        assertEquals(PasswordService.class.getName(), click(R.id.btLockPass));
        assertEquals(PatternServices.class.getName(), click(R.id.btLockPattern));
    }

    @Test
    public void onlyFourDigitsAreSavedAsThePin() {
        ((EditText) activity.findViewById(R.id.edPin)).setText("4321");
        click(R.id.btPin);
        assertEquals("4321", setting.getString("keyPIN", ""));
        ((EditText) activity.findViewById(R.id.edPin)).setText("987");
        // Three digits are rejected: keyPIN keeps "4321" and the latest toast asks for a PIN.
        click(R.id.btPin);
        assertEquals("4321", setting.getString("keyPIN", ""));
        assertEquals(activity.getString(R.string.enter_pin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreSavedWhereTheLocksAndSmsListenerReadThem() {
        SharedPreferences sb = activity.getSharedPreferences("SettingSB", 0);
        for (String key : new String[]{"sms", "screen_sms", "vibrate_sms"}) {
            // Each switch's id has the same resource name as its preference key.
            int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
            // performClick on a switch flips it, which runs the change listener that writes the
            // value.
            click(id);
            assertEquals(key, "ON", sb.getString(key, ""));
            click(id);
            assertEquals(key, "OFF", sb.getString(key, ""));
        }
        click(R.id.sw_bgBlur);
        assertEquals("on", setting.getString("sw_bgBlur", ""));

        android.widget.SeekBar period = (android.widget.SeekBar) activity.findViewById(R.id.sbSMS);
        // Progress 0 is saved as 1, the minimum bindSeekBar keeps for sbSMS.
        period.setProgress(0);
        assertEquals(1, sb.getInt("sbSMS", 0));
        period.setProgress(800);
        assertEquals(800, sb.getInt("sbSMS", 0));
        // The screen shows what is stored when it opens again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(800, ((android.widget.SeekBar) again.findViewById(R.id.sbSMS)).getProgress());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_bgBlur)).isChecked());
    }

    @Test
    public void pickedImageBecomesTheLockBackground() throws Exception {
        CompoundButton sw = (CompoundButton) activity.findViewById(R.id.swBackground);
        // Checking the switch starts the picker instead of saving; the result is fed back by hand
        // below.
        sw.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick unchecks the switch, and its listener stores "off".
        assertFalse(sw.isChecked());
        assertEquals("off", setting.getString("swBackground", ""));

        // Read from the source tree, so the test must run from the project root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/bg.png"));
        Uri uri = Uri.parse("content://images/1");
        // The shadow resolver serves these bytes when MainActivity opens this Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        sw.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("on", setting.getString("swBackground", ""));
        assertEquals(Base64.encodeToString(png, Base64.DEFAULT), setting.getString("bg", ""));

        // A service built after the pick finds the stored image and shows it as a bitmap in the
        // lock.
        View overlay = Robolectric.buildService(GlobalTouchService.class).create().get().overlayView;
        BitmapDrawable image = (BitmapDrawable) ((ImageView) overlay.findViewById(R.id.imgPINLOCK)).getDrawable();
        assertEquals(64, image.getBitmap().getWidth());
    }

    @Test
    public void addedContactShowsInTheList() {
        ListView list = (ListView) activity.findViewById(R.id.lvContacts);
        // With an empty number the add is skipped and the list stays empty.
        click(R.id.btAdd);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.edName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.edNumber)).setText("5550100");
        click(R.id.btAdd);
        assertEquals(1, list.getAdapter().getCount());
        // Makes the ListView create its row views, so getChildAt has rows to return.
        shadowOf(list).populateItems();
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("5550100", ((TextView) list.getChildAt(0).findViewById(R.id.no)).getText().toString());
    }

    @Test
    public void bannerLiesBottomCentreUntilHidden() {
        View ad = banner(activity).getChildAt(0);
        // The rules array is indexed by verb, and TRUE marks a rule that is set.
        int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        // Alpha 1 means fully opaque.
        assertEquals(1f, ad.getAlpha(), 0f);
        activity.hideOverlay();
        assertEquals(0, banner(activity).getChildCount());
    }
}
