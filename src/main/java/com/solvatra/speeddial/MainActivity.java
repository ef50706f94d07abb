/*
 * Hosts the speed-dial list, shows a banner ad, and asks for the contact-read and call permissions
 * at start-up. onCreate puts a PersonFragment into the frame, starts the ads SDK and loads the
 * banner, then asks for READ_CONTACTS with request code 101. CALL_PHONE (code 100) is asked at
 * once only when contacts access is already held or a rationale is due. Otherwise it is asked from
 * onRequestPermissionsResult after the contacts answer arrives. The fragment handles the menu
 * items; this class only passes them on.
 */
package com.solvatra.speeddial;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity  {

    private AdView adView;
    final int defaultRequestCode=1;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Checked before each CALL_PHONE request so that a permission the user already granted is not
     * asked for again.
     */
    private boolean hasCallPhonePermission()
    {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Replaces whatever the frame holds with a new list fragment, with a fade, and sets the bar
     * title. savedInstanceState is not checked, so this runs on every onCreate, including
     * recreation after a rotation.
     */
    private void showPersonFragment() {
        PersonFragment personFragment = new PersonFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.frame, personFragment, "SpeedDial");
        fragmentTransaction.commit();
        getSupportActionBar().setTitle("SpeedDial");

    }

    /**
     * shouldShowRequestPermissionRationale is true only after an earlier denial that was not made
     * final, so on a first run this asks for nothing.
     */
    private void requestCallPhonePermissionIfNeeded()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))
        {
            requestCallPhonePermission();
        }
    }

    private  void requestCallPhonePermission()
    {
        // onRequestPermissionsResult has no branch for code 100, so the answer to this request is
        // not acted on here.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE},100);
    }


    private void requestReadContactsPermission()
    {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS},101);
    }

    /**
     * The toast explains the request only when a rationale is due. The request itself is made in
     * every case.
     */
    private void requestReadContactsPermissionWithRationale()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
        {

            Toast.makeText(this, "We need permission so you can text your friends.", Toast.LENGTH_LONG).show();
        }
        requestReadContactsPermission();
    }


    private boolean hasReadContactsPermission()
    {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Only the default runs. It pops the About and Policy screens that PersonFragment adds to the
     * back stack, and finishes the activity when the stack is empty.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request made while another is pending is dropped, so CALL_PHONE is asked once the
        // READ_CONTACTS request (101) has been answered. Empty results mean it was cancelled.
        if (requestCode == 101 && grantResults.length > 0 && hasCallPhonePermission() == false)
            requestCallPhonePermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_1);

        // Must be assigned before showPersonFragment below, which begins its transaction on this
        // manager.
        fragmentManager = getSupportFragmentManager();
        // The empty listener ignores the initialization result. The banner load below does not
        // wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        showPersonFragment();

        // The id must exist in activity_new_1. If it does not, adView is null and loadAd throws.
        adView = findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder().build();


        adView.loadAd(adRequest);

        // requestCallPhonePermissionIfNeeded asks only when a rationale is due, so a first-time
        // CALL_PHONE prompt comes from the API 23 block below.
        // While READ_CONTACTS is being asked, that block leaves it to onRequestPermissionsResult.
        if (hasCallPhonePermission() == false)
        {
            requestCallPhonePermissionIfNeeded();
        }

        if (hasReadContactsPermission() == false)
        {
            requestReadContactsPermissionWithRationale();
        }


        // Runtime permissions exist from API 23. Older versions grant CALL_PHONE at install, so
        // nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (hasReadContactsPermission())
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Passing to super lets the framework offer the item to fragments that have menus.
     * PersonFragment handles the add, share, about, policy and exit items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}
