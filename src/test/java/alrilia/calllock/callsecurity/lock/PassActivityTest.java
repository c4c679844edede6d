/*
 * Robolectric tests for PassActivity's two-step password creation, driven through its views: enter
 * types into edPass and clicks btOK. The first entry is expected to be written at once under
 * keyPASS in the setting preferences, with the title then asking for the password again. A
 * matching second entry shows the saving toast and finishes the activity. A mismatch turns the
 * title red and keeps the first entry. btDatlai clears that entry so the user can start over, and
 * btBack drops it and closes the screen.
 */
package alrilia.calllock.callsecurity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alrilia.calllock.callsecurity.R;

@RunWith(RobolectricTestRunner.class)
public class PassActivityTest {
    private final PassActivity activity = Robolectric.buildActivity(PassActivity.class).setup().get();
    /**
     * This is the same preferences file the activity writes, read back after each step to see what
     * was stored.
     */
    private final SharedPreferences setting = activity.getSharedPreferences("setting", 0);

    private void enter(String text) {
        ((EditText) activity.findViewById(R.id.edPass)).setText(text);
        activity.findViewById(R.id.btOK).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void twoEqualEntriesStoreThePassword() {
        // The OK button is expected to be disabled before any text is typed, and again once the
        // first entry is taken.
        assertFalse(activity.findViewById(R.id.btOK).isEnabled());
        enter("open sesame");
        assertEquals("open sesame", setting.getString("keyPASS", ""));
        assertEquals(activity.getString(R.string.enter_pass_again), title());
        assertFalse(activity.findViewById(R.id.btOK).isEnabled());
        enter("open sesame");
        assertEquals(activity.getString(R.string.saving), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchKeepsTheFirstEntryUntilReset() {
        enter("first");
        enter("other");
        // A different second entry is expected to show pass_fail in holo_red_deep and to keep the
        // first entry stored, with the activity still open.
        assertEquals(activity.getString(R.string.pass_fail), title());
        assertEquals(activity.getColor(R.color.holo_red_deep), ((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals("first", setting.getString("keyPASS", ""));
        assertFalse(activity.isFinishing());

        // btDatlai is expected to erase the stored entry and reset the title to enter_pass, so the
        // next entry counts as a new first one.
        activity.findViewById(R.id.btDatlai).performClick();
        assertEquals("", setting.getString("keyPASS", ""));
        assertEquals(activity.getString(R.string.enter_pass), title());
        enter("second");
        assertEquals("second", setting.getString("keyPASS", ""));
    }

    @Test
    public void backClearsTheHalfMadePassword() {
        enter("first");
        // Going back after only one entry must not leave a half-set password stored, and it should
        // show pass_notcreate.
        activity.findViewById(R.id.btBack).performClick();
        assertEquals("", setting.getString("keyPASS", ""));
        assertEquals(activity.getString(R.string.pass_notcreate), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
