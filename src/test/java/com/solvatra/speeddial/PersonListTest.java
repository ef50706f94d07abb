/*
 * The tests cover the list's order and reloading, dialling on a tap with and without the
 * CALL_PHONE grant, and which URI forms the provider accepts. Rows are written straight through
 * the content resolver with the TestSupport helpers, and awaitNames waits for the list to catch
 * up.
 */
package com.solvatra.speeddial;

import static com.solvatra.speeddial.TestSupport.awaitNames;
import static com.solvatra.speeddial.TestSupport.insert;
import static com.solvatra.speeddial.TestSupport.list;
import static com.solvatra.speeddial.TestSupport.resolver;
import static com.solvatra.speeddial.TestSupport.row;
import static com.solvatra.speeddial.TestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import common.PersonContract;

/** The list, dialling a row, and the provider behind them. */
@RunWith(RobolectricTestRunner.class)
public class PersonListTest {

    @Test
    public void listShowsRowsByNameAndReloadsAfterEachChange() throws Exception {
        MainActivity activity = start();
        // The new _id is kept so the same row can be updated and deleted later.
        long zed = insert("Zed", "5550100");
        insert("Amy", "5550101");
        // The rows are inserted out of order but shown sorted by name.
        awaitNames(activity, "Amy", "Zed");

        ContentValues values = new ContentValues();
        values.put("name", "Abe");
        // The new name sorts first, so the changed order shows the list reloaded after an update,
        // with no restart.
        resolver().update(row(zed), values, null, null);
        awaitNames(activity, "Abe", "Amy");

        // Deleting through the row URI reloads the list as well.
        resolver().delete(row(zed), null, null);
        awaitNames(activity, "Amy");
    }

    @Test
    public void tapDialsTheRowWithTheGrantAndOnlyAsksWithout() throws Exception {
        MainActivity activity = start();
        insert("Amy", "555 0100");
        awaitNames(activity, "Amy");
        ShadowActivity shadow = shadowOf(activity);
        // The latest request so far is the one made at startup.
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        // Empties the queue of started activities, so the next check sees only what the tap
        // starts.
        while (shadow.getNextStartedActivity() != null) {
            // the start's own permission requests
        }

        // Without the grant, the tap starts nothing and makes a new CALL_PHONE request.
        list(activity).getChildAt(0).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertNotSame(before, shadow.getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadow.getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the grant, the tap starts ACTION_CALL on tel: followed by the stored phone as it
        // is, space included.
        list(activity).getChildAt(0).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555 0100"), call.getData());
    }

    @Test
    public void providerServesTheTableAndSingleRows() {
        Uri row = row(insert("Amy", "5550100"));
        insert("Bob", "5550101");

        ContentValues values = new ContentValues();
        values.put("phone", "5550199");
        // The table URI returns every row; here it is sorted by name.
        try (Cursor all = resolver().query(PersonContract.CONTENT_URI, null, null, null, "name")) {
            // A cursor still unread when a write runs reads on after it.
            assertEquals(1, resolver().update(row, values, null, null));
            assertEquals(2, all.getCount());
        }
        // The row URI returns that row alone, with the phone just written.
        try (Cursor one = resolver().query(row, null, null, null, null)) {
            one.moveToFirst();
            assertEquals(1, one.getCount());
            assertEquals("Amy", one.getString(one.getColumnIndex("name")));
            assertEquals("5550199", one.getString(one.getColumnIndex("phone")));
        }
        // Delete by row URI reports one row, which leaves one in the table.
        assertEquals(1, resolver().delete(row, null, null));
        try (Cursor all = resolver().query(PersonContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
    }

    @Test
    public void providerRefusesOtherUriForms() {
        // Row 1 doesn't have to exist, because each of these calls fails on the URI form alone.
        Uri row = row(1);
        Uri other = Uri.withAppendedPath(PersonContract.BASE_CONTENT_URI, "other");
        // Insert is refused on a row URI, update and delete on the whole table, query on an
        // unknown path, and getType on any URI.
        assertThrows(UnsupportedOperationException.class, () -> resolver().insert(row, new ContentValues()));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver().update(PersonContract.CONTENT_URI, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver().delete(PersonContract.CONTENT_URI, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver().query(other, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver().getType(PersonContract.CONTENT_URI));
    }
}
