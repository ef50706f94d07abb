/*
 * A content provider that the tests register under the contacts authority. It answers only queries
 * on the phone-data URI, and returns the phone rows whose contact id matches the first selection
 * argument. Every other operation does nothing.
 */
package com.solvatra.speeddial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The test's stand-in for the phone's contacts provider: contact 7 (Ann) has two numbers, 8 (Ben)
 * one, 9 (Cy) none. It serves the phone rows of one contact and no photos.
 */
public class ContactsStandIn extends ContentProvider {

    /**
     * The columns are _ID, CONTACT_ID, DISPLAY_NAME and NUMBER, in that order. Contact 9 has no
     * row here, so a query for it gets an empty cursor.
     */
    private static final Object[][] PHONES = {
            {70, 7, "Ann", "555-0100"}, {71, 7, "Ann", "555-0101"}, {80, 8, "Ben", "555-0200"}};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI, such as the contact itself or its photo, gets null.
        if (!uri.equals(Phone.CONTENT_URI)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        for (Object[] row : PHONES) {
            // The ids are compared as strings, so "7" matches both rows of contact 7. The
            // selection text itself is ignored.
            if (String.valueOf(row[1]).equals(selectionArgs[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
