/*
 * The tests add, delete and edit speed-dial rows through a started MainActivity. ContactsStandIn
 * is registered under the contacts authority before each test, so the app's phone queries get
 * fixed rows. pick plays the contact picker's round trip, and swipe drags a list row sideways as a
 * finger would. The tests then wait for the list with awaitNames and read the provider directly to
 * check what was stored.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import common.EditPersonDialog;
import common.PersonContract;

/** Add from contacts, swipe left to delete, swipe right to edit. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditTest {

    /** Menu Add, then the picker returns this contact. */
    private static void pick(MainActivity activity, int contactId) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.add);
        // Takes the activity that menu Add started for a result, which must be a pick on the
        // contacts URI.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        // Returns RESULT_OK with contacts URI/<contactId> as the data, the form a picker returns.
        // For 7 that is the contacts URI followed by /7.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId))));
        // Runs the work that handling the result posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the row at this position sideways, as a finger does. */
    private static void swipe(MainActivity activity, int position, float dx) {
        RecyclerView list = list(activity);
        View row = list.getChildAt(position);
        // The drag starts at the list's horizontal centre and the row's vertical middle.
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, spread dx evenly. For dx = -300 each step is 30 pixels, ending
        // 300 pixels to the left, so the list sees a steady drag and not a jump.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The finger lifts at 110 ms, at the drag's last position.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Moves the clock on two seconds so that delayed work, such as the swipe's animation and
        // the dialog it opens, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the newest dialog is an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Before
    public void installContacts() {
        // Registered before every test, so queries on the contacts authority reach
        // ContactsStandIn.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void addSavesTheChosenNumberOrTheOnlyOne() throws Exception {
        MainActivity activity = start();
        pick(activity, 7);
        // The pick started no new permission request: the latest one is still the contacts request
        // from startup.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Contact 7 has two numbers, so a choice list appears, and position 1 picks the second
        // number.
        latestDialog().getListView().performItemClick(null, 1, 1);
        awaitNames(activity, "Ann");

        // Contact 8 has one number, so it is saved without a choice, and a toast confirms it.
        pick(activity, 8);
        awaitNames(activity, "Ann", "Ben");
        assertEquals("Contact Ben Successfully Added to Speed Dial", ShadowToast.getTextOfLatestToast());
        // Sorted by name, contact 7's row comes first. It holds pid 7, the second number with its
        // dash removed, and an image blob, although ContactsStandIn serves no photos.
        try (Cursor rows = resolver().query(PersonContract.CONTENT_URI, null, null, null, "name")) {
            rows.moveToFirst();
            assertEquals(7, rows.getInt(rows.getColumnIndex("pid")));
            assertEquals("5550101", rows.getString(rows.getColumnIndex("phone")));
            assertNotNull(rows.getBlob(rows.getColumnIndex("image")));
            rows.moveToNext();
            // Contact 8's number is also stored without its dash.
            assertEquals("5550200", rows.getString(rows.getColumnIndex("phone")));
        }
    }

    @Test
    public void addOfAContactWithNoNumberOnlyToasts() throws Exception {
        MainActivity activity = start();
        // Contact 9 has no phone rows, so only a toast appears and the table stays empty.
        pick(activity, 9);
        assertEquals("No Number Found, Can't Add", ShadowToast.getTextOfLatestToast());
        try (Cursor rows = resolver().query(PersonContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void swipeLeftDeletesOnYesAndKeepsTheRowOnNo() throws Exception {
        MainActivity activity = start();
        insert("Amy", "5550100");
        insert("Bob", "5550101");
        awaitNames(activity, "Amy", "Bob");

        // A negative dx swipes left on the first row by name, which asks for confirmation.
        swipe(activity, 0, -300);
        AlertDialog confirm = latestDialog();
        // The negative button is No. The dialog closes and both rows stay.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        awaitNames(activity, "Amy", "Bob");

        swipe(activity, 0, -300);
        // The second swipe opens a new dialog; the closed one is not shown again.
        assertNotSame(confirm, latestDialog());
        // Yes deletes the row, and the list reloads without it. The expected toast text ends in a
        // space.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNames(activity, "Bob");
        assertEquals("Contact Amy Removed from Speed Dial ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRightEditsTheRow() throws Exception {
        MainActivity activity = start();
        long id = insert("Amy", "5550100");
        awaitNames(activity, "Amy");

        // A positive dx swipes right, which opens EditPersonDialog under the tag "FM" with the
        // row's _id under "ID".
        swipe(activity, 0, 300);
        EditPersonDialog edit = (EditPersonDialog) activity.getSupportFragmentManager().findFragmentByTag("FM");
        assertEquals(id, edit.requireArguments().getLong("ID"));
        EditText name = edit.requireView().findViewById(R.id.name);
        EditText phone = edit.requireView().findViewById(R.id.phone);
        // The fields start with the stored values, read from the provider.
        assertEquals("Amy", name.getText().toString());
        assertEquals("5550100", phone.getText().toString());
        name.setText("Amelia");
        phone.setText("5550111");
        // Saving writes both fields. The list reloads with the new name, and the stored phone
        // changes.
        edit.requireView().findViewById(R.id.save).performClick();
        awaitNames(activity, "Amelia");
        try (Cursor row = resolver().query(row(id), null, null, null, null)) {
            row.moveToFirst();
            assertEquals("5550111", row.getString(row.getColumnIndex("phone")));
        }
    }
}
