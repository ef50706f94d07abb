/*
 * Stores speed-dial rows in a SQLite table through PersonDbHelper and exposes them as a content
 * provider. onCreate builds the URI matcher and the helper. Each operation checks the match code
 * first and throws UnsupportedOperationException for any form it does not accept: insert needs the
 * table form, while update and delete need the row form. Writes notify the URI they were given,
 * and query cursors register for their URI, so loaders reload after a change.
 */
package com.solvatra.speeddial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import common.PersonContract;
import common.PersonDbHelper;

/**
 * Serves the Persons table under authority com.solvatra.speeddial. "msgs" (code 1) is the
 * whole table and "msgs/#" (code 2) is one row by _id.
 */
public class PersonProvider extends ContentProvider {

    PersonDbHelper databaseHelper;
    UriMatcher uriMatcher;

    /**
     * Skips the notification when no context or resolver is available.
     */
    private void notifyUriChanged(Uri uri) {
        if (getContext() != null && getContext().getContentResolver() != null)
            getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 2)
            throw new UnsupportedOperationException("Delete Invalid");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The id from the last path segment is bound as a selection argument. The caller's
        // selection is ignored, and the return value is the number of rows deleted, which is 0 for
        // an unknown id.
        int count = db.delete("Persons", "_id = ?", new String[]{uri.getLastPathSegment()});
        notifyUriChanged(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always throws, so any caller that asks for a MIME type gets an exception.
        throw new UnsupportedOperationException("Not Implemented");

    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (uriMatcher.match(uri) != 1)
            throw new UnsupportedOperationException("Insert Not Supported");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the last
        // segment of the returned URI.
        long id = db.insert("Persons", null, contentValues);
        // The result is built on BASE_CONTENT_URI, while the notification below goes to the URI
        // that was passed in.
        Uri insert = Uri.withAppendedPath(PersonContract.BASE_CONTENT_URI, String.valueOf(id));
        notifyUriChanged(uri);
        return insert;

    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.solvatra.speeddial", "msgs", 1);
        uriMatcher.addURI("com.solvatra.speeddial", "msgs/#", 2);

        databaseHelper = new PersonDbHelper(getContext());

        // Returning true marks the provider as loaded. The helper opens the database only on the
        // first call to getWritableDatabase.
        return true;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        // The table form passes the caller's selection through. The row form replaces it with _id
        // = <last segment>.
        if (uriMatcher.match(uri) == 1)
            c = databaseHelper.getWritableDatabase().query("Persons", projection, selection, selectionArgs,
                    null, null, sortOrder);
        else if (uriMatcher.match(uri) == 2)
            c = databaseHelper.getWritableDatabase().query("Persons", projection, "_id = ?",
                    new String[]{uri.getLastPathSegment()},
                    null, null, sortOrder);
        else
            throw new UnsupportedOperationException("Cursor Not yet implemented");
        // Registers the cursor for change notifications on this URI, which lets a CursorLoader
        // reload after notifyUriChanged.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 2)
            throw new UnsupportedOperationException("Update Invalid");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only the row whose _id matches is changed. The return value is the number of rows
        // updated.
        int count = db.update("Persons",
                contentValues,
                "_id = ?",
                new String[]{uri.getLastPathSegment()});
        notifyUriChanged(uri);
        return count;
    }
}
