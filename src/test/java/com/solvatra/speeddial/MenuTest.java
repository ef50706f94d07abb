/*
 * The tests drive the options menu of a started MainActivity through Robolectric's shadows. The
 * share item starts a chooser that wraps a plain-text send intent. The about and policy items
 * replace the fragment in R.id.frame, and back undoes the swap. click and back both end in shown,
 * which runs the pending fragment transactions before the test reads R.id.frame.
 */
package com.solvatra.speeddial;

import static com.solvatra.speeddial.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.AboutFragment;
import common.PrivacyPolicyFragment;

/** Share, About, Privacy policy and Back, chosen from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static Fragment click(MainActivity activity, int item) {
        // Selects the item as a tap on the menu would, then returns what R.id.frame shows.
        shadowOf(activity).clickMenuItem(item);
        return shown(activity);
    }

    private static Fragment back(MainActivity activity) {
        // Pops the back stack, if there is an entry, before the frame is read.
        activity.onBackPressed();
        return shown(activity);
    }

    /** What R.id.frame shows once the pending transactions have run. */
    private static Fragment shown(MainActivity activity) {
        // Fragment transactions are committed later on the main looper, so without this idle the
        // previous fragment would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity activity = start();
        click(activity, R.id.share);
        // Takes the first activity started since launch and removes it from the queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Speed Dial", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the app's store page, with its package name as the id.
        assertEquals("https://play.google.com/store/apps/details?id=com.solvatra.speeddial&hl=en",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutReplacesTheListAndBackReturnsToIt() {
        MainActivity activity = start();
        assertTrue(click(activity, R.id.about) instanceof AboutFragment);
        // Getting PersonFragment back shows the about transaction was added to the back stack.
        assertTrue(back(activity) instanceof PersonFragment);
    }

    @Test
    public void policyReplacesTheListAndBackReturnsToIt() {
        MainActivity activity = start();
        assertTrue(click(activity, R.id.policy) instanceof PrivacyPolicyFragment);
        assertTrue(back(activity) instanceof PersonFragment);
    }
}
