/*
 * Robolectric tests for PatternView and PatternActivity, driven by synthetic touch drags. draw
 * lays a bare view out at 300 by 300 if needed. It then sends a down event and one move per dot,
 * each at that dot's cell centre, followed by an up event. Finally it idles the main looper so
 * that posted work runs. The view test reads the pixel over dot 0 to see how the result was drawn.
 * The activity tests first seed keyPATTERN in the setting preferences, then check the tips text,
 * toasts, saved pattern and finishing after drags and clicks, moving the looper clock forward to
 * release delayed actions.
 */
package alrilia.calllock.callsecurity.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alrilia.calllock.callsecurity.R;
import alrilia.calllock.callsecurity.lock.PatternActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** Drags a finger over the given dots, in order, and lifts it. */
    public static void draw(PatternView view, int... dots) {
        // A view created outside an activity has no size, and the cell arithmetic below would then
        // put every dot at 0,0.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dots are numbered row by row on a 3 by 3 grid, in column dots[i] % 3 and row dots[i]
            // / 3, each at the centre of its cell. On a 300 by 300 view, dot 5 is column 2, row 1,
            // so x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
            x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3f;
            y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event is sent where the last dot was; with no dots, x and y stay 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // This runs whatever the view or its listener posted to the main looper, so results are in
        // place when draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colorOfDot0(PatternView view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel 50,50 is the centre of dot 0's cell on a 300 by 300 view, so its colour shows the
        // state dot 0 was drawn in.
        return bitmap.getPixel(50, 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragReportsDotsInOrderAndDrawsTheVerdict() {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication(), null);
        view.setIsSetup(true);
        final List<Object> reported = new ArrayList<Object>();
        // This is a one-element array so that the anonymous listener can read a value the test
        // changes later.
        final boolean[] accept = {true};
        view.setOnFinishListener(new PatternView.OnFinishListener() {
            @Override
            public boolean onFinish(PatternView pattern, List<Integer> hitIndexList, String passwordString) {
                reported.add(hitIndexList);
                reported.add(passwordString);
                return accept[0];
            }
        });
        // Dot 1 is hit twice in a row but is expected to be reported once: 0,1,1,2,5 gives [0, 1,
        // 2, 5] and "0125".
        draw(view, 0, 1, 1, 2, 5);
        assertEquals(List.of(0, 1, 2, 5), reported.get(0));
        assertEquals("0125", reported.get(1));
        int accepted = colorOfDot0(view);

        accept[0] = false;
        draw(view, 0, 1, 2, 5);
        int wrong = colorOfDot0(view);
        // Returning false from onFinish must change how dot 0 is drawn compared with an accepted
        // pattern.
        assertNotEquals(accepted, wrong);

        // Out of setup mode the pattern is cleared when the finger lifts: dot 0 is idle again.
        view.setIsSetup(false);
        draw(view, 0, 1, 2, 5);
        int idle = colorOfDot0(view);
        assertNotEquals(wrong, idle);
        assertNotEquals(accepted, idle);
    }

    private static Activity patternActivity(String storedPattern) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString("keyPATTERN", storedPattern).apply();
        return Robolectric.buildActivity(PatternActivity.class).setup().get();
    }

    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pattern_tips)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void setupNeedsFourDotsThenTheSamePatternAgain() {
        // An empty stored pattern starts the activity in creation mode.
        Activity activity = patternActivity("");
        PatternView view = (PatternView) activity.findViewById(R.id.patternView);
        // Three dots are too few, and the activity is expected to ask for four.
        draw(view, 0, 1, 2);
        assertEquals(text(R.string.connect_4dots), tips(activity));
        draw(view, 0, 1, 2, 5);
        assertEquals(text(R.string.draw_to_confirm), tips(activity));
        // A confirmation ending at 4 instead of 5 shows try_again, but the first pattern is kept,
        // because the next matching draw succeeds.
        draw(view, 0, 1, 2, 4);
        assertEquals(text(R.string.try_again), tips(activity));

        draw(view, 0, 1, 2, 5);
        assertEquals(text(R.string.pass_succes), ShadowToast.getTextOfLatestToast());
        // The success toast appears at once, but the activity is not yet finishing. After one more
        // second of looper time, the pattern is stored as its dot string and the activity
        // finishes.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0125", activity.getSharedPreferences("setting", 0).getString("keyPATTERN", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedPatternUnlocksAndAuthButtonChecksIt() {
        Activity activity = patternActivity("0125");
        PatternView view = (PatternView) activity.findViewById(R.id.patternView);
        assertEquals(text(R.string.draw_to_unlock), tips(activity));
        draw(view, 0, 1, 2, 5);
        assertEquals(text(R.string.valid), ShadowToast.getTextOfLatestToast());
        // The activity is expected to stay open even two seconds after a correct unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.authentic_btn).performClick();
        // This drops the earlier valid toast so that the count below sees only toasts from the
        // next draw.
        ShadowToast.reset();
        // After authentic_btn, a wrong pattern is expected to show try_again without a toast,
        // while the stored pattern still shows valid.
        draw(view, 0, 3, 6);
        assertEquals(text(R.string.try_again), tips(activity));
        assertEquals(0, ShadowToast.shownToastCount());
        draw(view, 0, 1, 2, 5);
        assertEquals(text(R.string.valid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredPatternMustBeDrawnBeforeSetup() {
        Activity activity = patternActivity("0125");
        PatternView view = (PatternView) activity.findViewById(R.id.patternView);
        // With a pattern already stored, setup mode first asks for the current pattern to be
        // drawn.
        activity.findViewById(R.id.mode_setup_btn).performClick();
        assertEquals(text(R.string.draw_to_unlock), tips(activity));
        // Two equal wrong drags must not count as a new pattern plus its confirmation, so
        // keyPATTERN still holds 0125 afterwards.
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0125", activity.getSharedPreferences("setting", 0).getString("keyPATTERN", ""));

        draw(view, 0, 1, 2, 5);
        activity.findViewById(R.id.mode_setup_btn).performClick();
        // Only after the stored pattern is drawn does the setup button switch to draw_to_create.
        assertEquals(text(R.string.draw_to_create), tips(activity));
    }

    @Test
    public void refusedOverlayPermissionClosesTheScreen() {
        Activity activity = patternActivity("");
        // With no stored pattern, creating the activity is expected to open the system
        // overlay-permission screen for this package.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        assertFalse(activity.isFinishing());
        // Returning RESULT_CANCELED from that screen is expected to finish the activity.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
