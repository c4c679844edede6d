/*
 * Stores contacts in an SQLite file with two tables of the same shape, contacts_table and
 * all_contacts_table, whose column names differ by an _ALL_DB suffix. The constructor opens a
 * writable connection that is kept until close is called. Each insert method adds one row, the get
 * methods copy id, name and number of every row into ContactRow objects, and clearContacts empties
 * only contacts_table.
 */
package alrilia.calllock.callsecurity.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ContactDatabase {

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	public ContactDatabase(Context context) {
		// Load helper with database
		helper = new DatabaseHelper(context);
		// getWritableDatabase creates the file and runs onCreate on first use, so both tables
		// exist before any query.
		database = helper.getWritableDatabase();
	}

	// ///////////////////////////////////////////////////////////////////
	// Query for Contact Table
	// ///////////////////////////////////////////////////////////////////

	// Query contacts
	public Cursor queryContacts() {

		// The table has an _id column, which CursorAdapter requires; the returned cursor stays
		// open for the caller to close.
		String selectQuery = "SELECT * FROM contacts_table";

		Cursor c = database.rawQuery(selectQuery, null);
		return c;

	}

	// Insert contacts
	public void insertContact(String pName, String pNumber, String pTime,
			String pPin, String pDay) {

		ContentValues valuesContact = new ContentValues();

		valuesContact.put("name", pName);
		valuesContact.put("number", pNumber);
		valuesContact.put("time", pTime);
		valuesContact.put("pin", pPin);
		valuesContact.put("day", pDay);

		// The _id key is left out, so SQLite assigns the next rowid; insert returns -1 on failure,
		// and that result is not checked.
		database.insert("contacts_table", null, valuesContact);

	}

	// Get records
	public ArrayList<ContactRow> getContacts() {

		ArrayList<ContactRow> lst = new ArrayList<ContactRow>();
		// select all query

		String selectQuery = "SELECT  * FROM contacts_table";

		// On an empty table moveToFirst fails and an empty list is returned; the cursor is closed
		// in both cases.
		Cursor cursor = database.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Positions 0 to 2 are _id, name and number as created in onCreate; the integer id
				// comes back as text, e.g. "1".
				lst.add(new ContactRow(cursor.getString(0), cursor.getString(1),
						cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return contact list
		return lst;
	}

	// ///////////////////////////////////////////////////////////////////
	// Query for all Contact Table
	// ///////////////////////////////////////////////////////////////////

	// Insert contacts
	public void insertAllContact(String pName, String pNumber, String pTime,
			String pPin, String pDay) {

		ContentValues valuesContact = new ContentValues();

		valuesContact.put("name_ALL_DB", pName);
		valuesContact.put("number_ALL_DB", pNumber);
		valuesContact.put("time_ALL_DB", pTime);
		valuesContact.put("pin_ALL_DB", pPin);
		valuesContact.put("day_ALL_DB", pDay);

		database.insert("all_contacts_table", null, valuesContact);

	}

	// Get contacts
	public ArrayList<ContactRow> getAllContacts() {

		ArrayList<ContactRow> lst = new ArrayList<ContactRow>();
		// select all query

		String selectQuery = "SELECT  * FROM all_contacts_table";

		Cursor cursor = database.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Same positional read as getContacts, here _id_ALL_DB, name_ALL_DB and
				// number_ALL_DB.
				lst.add(new ContactRow(cursor.getString(0), cursor.getString(1),
						cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return contact list
		return lst;
	}

	// Clear contact records
	public void clearContacts() {

		// A null where clause deletes every row; all_contacts_table keeps its rows.
		database.delete("contacts_table", null, null);
	}

	// ///////////////////////////////////////////////////////////////////
	// Helper
	// ///////////////////////////////////////////////////////////////////

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			// Version 1; onUpgrade runs only when an existing file has a lower version than the
			// number given here.
			super(context, "mydatabase.db", null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE contacts_table( _id INTEGER PRIMARY KEY, name TEXT, number TEXT, time TEXT, pin TEXT, day TEXT )");
			// Create the all contacts table
			db.execSQL("CREATE TABLE all_contacts_table( _id_ALL_DB INTEGER PRIMARY KEY, name_ALL_DB TEXT, number_ALL_DB TEXT, time_ALL_DB TEXT, pin_ALL_DB TEXT, day_ALL_DB TEXT )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Upgrading discards all rows of both tables before onCreate makes them again.
			db.execSQL("DROP TABLE IF EXISTS contacts_table");
			db.execSQL("DROP TABLE IF EXISTS all_contacts_table");

			onCreate(db);

		}

	}

	// Close database
	public void close() {
		database.close();
	}

}
