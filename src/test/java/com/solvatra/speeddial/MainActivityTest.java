/*
 * One test launches MainActivity through Robolectric. It checks the application class, the list
 * fragment in R.id.frame, the action bar title and an ad that is loading. It then walks the two
 * permission requests, which come one after the other.
 */
package com.solvatra.speeddial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The app starts. Launching MainActivity here is how the app is started. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsListTitleAdAndAsksForPermissions() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PersonFragment);
        assertEquals("SpeedDial", activity.getSupportActionBar().getTitle());
        assertTrue(((AdView) activity.findViewById(R.id.adView3)).isLoading());
        // This is the most recent request, which here is READ_CONTACTS with code 101.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertEquals(101, request.requestCode);

        // CALL_PHONE is asked once the contacts request is answered, not while it is pending.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The answer is passed in directly, as the system would pass it. The grant is recorded
        // first so that any permission check the activity makes sees it.
        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Answering the first request makes CALL_PHONE, with code 100, the newest request.
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertEquals(100, request.requestCode);
    }
}
