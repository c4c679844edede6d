/*
 * Opens the SQLite database "Danhba" at schema version 1 and creates table danhba with an integer
 * primary key id and two text columns; an upgrade drops and recreates that table, losing every
 * row.
 */
package alrilia.calllock.callsecurity.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDatabaseHelper extends SQLiteOpenHelper {

    public ContactDatabaseHelper(Context context) {
        super(context, "Danhba", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE danhba(id INTEGER PRIMARY KEY,ten TEXT,sodt TEXT)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newver) {
        db.execSQL("DROP TABLE IF EXISTS danhba");
        onCreate(db);
    }
}
