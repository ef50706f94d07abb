/*
 * Static helpers shared by the tests. start builds MainActivity through its full setup. insert and
 * row write and address Persons rows through the application's content resolver. await and
 * awaitNames poll the main looper until the list shows the expected names.
 */
package com.solvatra.speeddial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import common.PersonContract;

/** Starts the app and waits for its loader, which reads on a background thread. */
final class TestSupport {

    private TestSupport() {
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume, so the list fragment is
        // attached.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static long insert(String name, String phone) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        Uri uri = resolver().insert(PersonContract.CONTENT_URI, values);
        // The new _id is the last path segment of the returned URI, so CONTENT_URI/3 gives 3.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The provider's URI of one row. */
    static Uri row(long id) {
        return Uri.withAppendedPath(PersonContract.CONTENT_URI, String.valueOf(id));
    }

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 passes of 10 ms each, about five seconds. The sleep lets the background load
        // go on, and the idle delivers its result on the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more here, so the test fails if it never held.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the list shows exactly these names, in this order. */
    static void awaitNames(MainActivity activity, String... names) throws InterruptedException {
        RecyclerView list = list(activity);
        await(() -> {
            // Both the adapter count and the laid-out children must match, so rows that are loaded
            // but not yet laid out keep the wait going.
            if (list.getAdapter().getItemCount() != names.length || list.getChildCount() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                // A position that isn't laid out yet has no holder, which returns false and polls
                // again.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                TextView name = holder == null ? null : holder.itemView.findViewById(R.id.name);
                if (name == null || !names[i].contentEquals(name.getText())) {
                    return false;
                }
            }
            return true;
        });
    }
}
