/*
 * Robolectric tests for ContactDatabase and ContactCursorAdapter, run against a database opened on
 * the Robolectric application. The first test writes rows with insertContact and reads them back
 * both as a raw cursor and as ContactRow lists. It then checks that clearContacts empties what
 * getContacts returns while leaving the rows added by insertAllContact, which getAllContacts
 * returns. The second test binds one cursor row into a list item and taps it to see the marking
 * toggle. close() after each test releases the helper.
 */
package alrilia.calllock.callsecurity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import alrilia.calllock.callsecurity.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContactDatabase database = new ContactDatabase(app);

    @After
    public void close() {
        database.close();
    }

    @Test
    public void contactsAreInsertedQueriedAndCleared() {
        // Only the first, second and fifth arguments are checked, as the name, number and day
        // columns.
        database.insertContact("Ann", "5550100", "08:00", "1234", "Every day");
        database.insertContact("Bob", "5550199", "", "", "Monday");
        Cursor cursor = database.queryContacts();
        assertEquals(2, cursor.getCount());
        // The test expects queryContacts to return rows in insertion order, so Bob, inserted
        // second, is last.
        cursor.moveToLast();
        assertEquals("Bob", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("Monday", cursor.getString(cursor.getColumnIndex("day")));
        cursor.close();
        // getContacts is expected to give the same rows in the same order, with Ann first.
        List<ContactRow> rows = database.getContacts();
        assertEquals("Ann", rows.get(0).name);
        assertEquals("5550100", rows.get(0).getNumber());

        database.insertAllContact("Cid", "5550123", "", "", "Every day");
        // Cid was added with insertAllContact, so clearing is expected to leave it in
        // getAllContacts while getContacts becomes empty.
        database.clearContacts();
        assertEquals(0, database.getContacts().size());
        List<ContactRow> all = database.getAllContacts();
        assertEquals(1, all.size());
        assertEquals("Cid", all.get(0).name);
        assertEquals("5550123", all.get(0).getNumber());
    }

    @Test
    public void adapterBindsARowAndATapMarksIt() {
        // The third argument, "no", is what the row's tvCheck label is expected to show at first.
        database.insertContact("Ann", "5550100", "no", "", "Every day");
        Cursor cursor = database.queryContacts();
        cursor.moveToFirst();
        ContactCursorAdapter adapter = new ContactCursorAdapter(app, cursor);
        // A throwaway FrameLayout serves as the parent that newView is given.
        View row = adapter.newView(app, cursor, new FrameLayout(app));
        adapter.bindView(row, app, cursor);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("5550100", ((TextView) row.findViewById(R.id.no)).getText().toString());
        TextView check = (TextView) row.findViewById(R.id.tvCheck);
        assertEquals("no", check.getText().toString());
        // Clicking the loItem container, not the CheckBox itself, is expected to change the label
        // from no to yes and check the box.
        row.findViewById(R.id.loItem).performClick();
        assertEquals("yes", check.getText().toString());
        // Each tap toggles the row's box.
        assertTrue(((CheckBox) row.findViewById(R.id.check)).isChecked());
        row.findViewById(R.id.loItem).performClick();
        assertFalse(((CheckBox) row.findViewById(R.id.check)).isChecked());
        cursor.close();
    }
}
