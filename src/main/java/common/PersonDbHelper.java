package common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind PersonProvider. Its one table, Persons, holds a speed-dial row per
 * saved number: the contact's name, contact id (pid), phone and picture as PNG bytes.
 */
public class PersonDbHelper extends SQLiteOpenHelper {

    public PersonDbHelper(Context context) {
        super(context, "persons.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Persons (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pid INTEGER, "
                + "phone TEXT, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
