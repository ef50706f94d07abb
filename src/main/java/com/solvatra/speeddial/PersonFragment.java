/*
 * Lists the saved speed-dial entries, dials one on tap, and adds, edits or removes entries. A
 * CursorLoader reads the provider's table sorted by name and hands each cursor to PersonAdapter;
 * after a write, the provider's change notification makes the loader reload the list. The add menu
 * item opens the contact picker. onActivityResult collects the contact's numbers, name, id and
 * photo into fields, and saveNumber then stores one number together with a PNG of the photo. A
 * left swipe asks before deleting a row and a right swipe opens EditPersonDialog for it. The menu
 * also shares a store link, opens the About and Policy screens, and ends the process.
 */
package com.solvatra.speeddial;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import common.AboutFragment;
import common.EditPersonDialog;
import common.PersonContract;
import common.PrivacyPolicyFragment;

@SuppressWarnings("ALL")
public class PersonFragment extends Fragment implements LoaderManager.LoaderCallbacks {


    /**
     * Tags the picker launch so that onActivityResult handles only the result of that launch.
     */
    final int pickContactRequestCode=1;
    long idColumnIndex;
    /**
     * contactName and contactId are filled row by row in onActivityResult and read later by
     * saveNumber, so they hold the values from the last phone row of the picked contact.
     */
    String contactName;
    int contactId;
    String pendingPhone=null;
    /**
     * Holds the PNG bytes of the image from the last save. They are rebuilt on every save.
     */
    byte imageBytes[] = null;
    /**
     * Holds the number chosen in the last save, with its dashes removed. The debug output after
     * the chooser prints it.
     */
    String phoneNumber=null;
    /**
     * Holds the photo decoded for the picked contact. saveNumber falls back to a default drawable
     * when it is null.
     */
    Bitmap contactBitmap=null;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager  layoutManager;
    PersonAdapter adapter;
    /**
     * Never assigned, so it stays 0, and both the About and the Policy back-stack entries are
     * named "0".
     */
    int backStackId;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * The image view in the layout is used as scratch space: saveNumber puts the photo or the
     * default drawable into it, then reads it back as a bitmap to compress.
     */
    RoundedImageView contactImage;
    EditPersonDialog editDialog;

    private static String[] callPhonePermissions = {Manifest.permission.CALL_PHONE};


    /**
     * Drag flags 0 and LEFT make this helper react only to left swipes. The row is removed only
     * after the user confirms.
     */
    private void attachSwipeDeleteHelper(){

        ItemTouchHelper.SimpleCallback delete = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                final Cursor cursor =  adapter.getCursor();
                // Moves the adapter's own cursor to the swiped row. The Yes handler reads _id and
                // name from this cursor when it is clicked.
                cursor.moveToPosition(viewHolder.getAdapterPosition());



                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(getActivity().getString(R.string.app_name));
                dialogBuilder.setIcon(R.drawable.ic_launcher);

                // Because the dialog can't be cancelled, the back key or a tap outside cannot
                // dismiss it, and one of the two buttons always decides.
                dialogBuilder.setMessage("Are you sure want to remove this contact from Speed Dial")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                // The msgs/<id> form is the only URI that the provider's delete
                                // accepts.
                                Uri rowUri = Uri.withAppendedPath(PersonContract.CONTENT_URI, String.valueOf(rowId));
                                getActivity().getContentResolver().delete(rowUri, null, null);
                                Toast.makeText(getContext(), "Contact " + name + " Removed from Speed Dial ", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Setting the adapter again rebinds the list, so the row that was
                            // swiped away comes back because nothing was deleted.
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button

                                recyclerView.setAdapter(adapter);
                                dialog.cancel();
                            }
                        });
                dialogBuilder.show();


            }
        };

        new ItemTouchHelper(delete).attachToRecyclerView(recyclerView);

    }

    private void attachSwipeEditHelper(){

        // Reacts only to right swipes and never deletes. It opens the edit dialog for the swiped
        // row.
        ItemTouchHelper.SimpleCallback edit = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                final Cursor cursor =  adapter.getCursor();
                cursor.moveToPosition(viewHolder.getAdapterPosition());
                long id =cursor.getLong(cursor.getColumnIndex("_id"));
                editDialog = new EditPersonDialog();
                Bundle bundle = new Bundle();
                // Passes the row's _id to the dialog under the key "ID".
                bundle.putLong("ID",id);
                editDialog.setArguments(bundle);
                editDialog.setHasOptionsMenu(true);
                editDialog.show(fragmentManager, "FM");


                // The row stays in the table, so setting the adapter again brings its swiped-away
                // view back.
                recyclerView.setAdapter(adapter);
            }
        };

        new ItemTouchHelper(edit).attachToRecyclerView(recyclerView);


    }

    /**
     * Pops the top back-stack entry first, so opening About from a screen that is already stacked
     * replaces it instead of piling up.
     */
    private void showAboutFragment() {

        fragmentManager.popBackStack();
        AboutFragment aboutFragment = new AboutFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Replaces the list in the activity's frame. Because of the back-stack entry, Back brings
        // the previous screen back.
        fragmentTransaction.replace( R.id.frame, aboutFragment,"AboutUS");
        fragmentTransaction.addToBackStack(String.valueOf(backStackId));
        fragmentTransaction.commit();

    }


    /**
     * Unlike showAboutFragment it does not pop first, so each opening adds another back-stack
     * entry.
     */
    private void showPolicyFragment() {
        PrivacyPolicyFragment policyFragment = new PrivacyPolicyFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace( R.id.frame, policyFragment,"Policy");
        fragmentTransaction.addToBackStack(String.valueOf(backStackId));
        fragmentTransaction.commit();

    }


    private void requestReadContactsPermission()
    {
        // Code 101 goes to the activity's onRequestPermissionsResult, which asks for CALL_PHONE
        // once this request has been answered.
        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_CONTACTS},101);
    }

    private void requestReadContactsPermissionWithRationale()
    {
        // The toast appears only when a rationale is due. The request follows in every case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS))
        {

            Toast.makeText(getActivity(), "We need permission so we can add to speed dial.", Toast.LENGTH_LONG).show();
        }
        requestReadContactsPermission();
    }



    private boolean hasReadContactsPermission()
    {

        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;

    }










    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known id is handled and returns true. Any other id falls through to super.
        int id = item.getItemId();

        if (id == R.id.share) {

            final String appPackageName = getActivity().getPackageName();// getPackageName() from Context or Activity object
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
            // The shared text is a store-page link built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName+"&hl=en");
            getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.app_name)));

            return true;
        }

        if (id == R.id.exit) {
            // Ends the whole process at once, so no return statement is reached.
            System.exit(0);
        }


        if (id == R.id.about) {

            showAboutFragment();

            return true;


        }


        if (id == R.id.policy) {

            showPolicyFragment();

            return true;


        }


        if (id == R.id.add) {

            Intent pickContactIntent=null;


            // Both branches build the same picker intent. The only difference is that
            // READ_CONTACTS is requested first when it is missing.
            if (hasReadContactsPermission() == false)
            {
                requestReadContactsPermissionWithRationale();
                pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

            }
            else
            {

                pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            }

            // The picked contact comes back to onActivityResult with pickContactRequestCode.
            startActivityForResult(pickContactIntent, pickContactRequestCode);


            return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On API 23 and later without CALL_PHONE, this only requests the permission with code 100 and
     * places no call. This fragment has no result handler, so the user has to tap again after
     * granting.
     */
    public void dialPhoneNumber(String number)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            } else {



                // ACTION_CALL places the call directly, without a dialer screen. The stored number
                // is used as it is after "tel:".
                Intent callIntent = new Intent(Intent.ACTION_CALL);callIntent.setData(Uri.parse("tel:" + number));startActivity(callIntent);

            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);


        }
    }



    /**
     * Called by onLoadFinished with every new cursor from the loader.
     */
    public void swapAdapterCursor(Loader loader, Cursor data) {
        adapter.swapCursor(data);
    }


    @Override
    public void onLoaderReset(@NonNull Loader loader) {

        // Drops the adapter's cursor because the loader is about to close it.
        adapter.swapCursor(null);

    }

    @NonNull
    @Override
    public  Loader onCreateLoader(int id, Bundle args) {

        String sortOrder =  "name";
        return new CursorLoader(getActivity(),
                PersonContract.CONTENT_URI,
                null,
                null,
                null,
                sortOrder);


    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {

        swapAdapterCursor(loader, (Cursor) data);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String number = "";






        // Only a successful result from the picker is handled. A cancelled pick does nothing.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == pickContactRequestCode)) {
            ArrayList<String> phoneNumberList = new ArrayList<String>();
            Cursor phoneCursor = null;
            try {

                // The picked contact's URI ends in its contact id, which becomes the CONTACT_ID
                // argument of the phone query.
                Uri uri = data.getData();
                // The query returns one row for each phone number of the contact. For example, a
                // contact with mobile and work numbers yields two rows and two list items.
                phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{uri.getLastPathSegment()}, null);
                int phoneIdx = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (phoneCursor.moveToFirst()) {
                    while (phoneCursor.isAfterLast() == false) {
                        number = phoneCursor.getString(phoneIdx);
                        // The same contact's id and name are written again on every row, so the
                        // last row's values remain.
                        contactId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        contactName=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        // The photo is looked up from the contact URI on every row, so the bitmap
                        // from the last row is the one kept.
                        InputStream displayPhoto = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
                        contactBitmap = BitmapFactory.decodeStream((new BufferedInputStream(displayPhoto)));
                        if (displayPhoto != null)
                            displayPhoto.close();

                        phoneNumberList.add(number);
                        phoneCursor.moveToNext();


                    }

                }


                else {

                    // With no phone rows the list stays empty, and the finally block then neither
                    // shows a chooser nor saves anything.
                    Toast.makeText(getActivity(), "No Number Found, Can't Add", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // On an error the finally block still runs with whatever numbers were collected
                // before it.
                e.printStackTrace();
            } finally {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }

                // The item order follows the order of the phone rows, so item index i is the i-th
                // number.
                final CharSequence[] items = phoneNumberList.toArray(new String[phoneNumberList.size()]);

                AlertDialog.Builder chooserBuilder= new AlertDialog.Builder(getActivity());
                chooserBuilder.setTitle("Choose a number");
                // Saves the number at index item. The list calls it for the one chosen, and a
                // contact with a single number is saved through it at once.
                final DialogInterface.OnClickListener saveNumber = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {



                        // Only dashes are removed. For example, "555-123-4567" becomes
                        // "5551234567", while spaces and parentheses stay.
                        phoneNumber = items[item].toString();
                        phoneNumber= phoneNumber.replace("-","");

                        if(contactBitmap==null)
                            contactImage.setImageResource(R.drawable.contact);
                        else
                            contactImage.setImageBitmap(contactBitmap);

                        // Reading the drawable back yields a bitmap in both cases, whether it
                        // holds the photo or the default image.
                        Bitmap bitmap = ((BitmapDrawable) contactImage.getDrawable()).getBitmap();

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect on the stored
                        // bytes.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        imageBytes = stream.toByteArray();



                        // CONTENT VALUES el objeto con parámetros a de enviar
                        ContentValues valores = new ContentValues();

                        // These are the columns of each inserted row. The insert goes to the table
                        // URI, the only form that the provider's insert accepts.
                        valores.put("name", contactName);
                        valores.put("pid", contactId);
                        valores.put("phone", phoneNumber);
                        valores.put("image", imageBytes);
                        getActivity().getContentResolver().insert(PersonContract.CONTENT_URI,
                                valores);

                        Toast.makeText(getContext(), "Contact "+contactName+" Successfully Added to Speed Dial",Toast.LENGTH_LONG).show();


                    }
                };
                // A tap on a list item calls saveNumber with that item's index.
                chooserBuilder.setItems(items, saveNumber);
                AlertDialog dialog = chooserBuilder.create();
                // The chooser appears only for two or more numbers. A single number is saved at
                // once through the same handler.
                if (phoneNumberList.size() > 1)
                    dialog.show();
                else if (phoneNumberList.size() == 1)
                    saveNumber.onClick(dialog, 0);



                // The output shows the fields as they are now. While the chooser is open,
                // phoneNumber still holds the previous save.
                System.out.println("ID: " + contactId);
                System.out.println("Name: " + contactName);
                System.out.println("Phone Number: " + phoneNumber);
            }

        }}




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items in this menu are handled by id in onOptionsItemSelected.
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_person, container, false);

        setRetainInstance(true);

        // The activity's manager is used so that the About and Policy screens replace this list in
        // the same frame, and so that the edit dialog is shown from it.
        fragmentManager = getActivity().getSupportFragmentManager();

        recyclerView =  rootView.findViewById(R.id.recycler_view);

        contactImage=rootView.findViewById(R.id.roundImage);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // A tap reads the phone column from the tapped row's cursor and passes it to
        // dialPhoneNumber.
        adapter = new PersonAdapter(new PersonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Cursor cursor) {

                idColumnIndex = cursor.getColumnIndex("_id");
                String phoneNumber=cursor.getString(cursor.getColumnIndex("phone"));

                dialPhoneNumber(phoneNumber);



            }
        });
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Loader 0 uses this fragment as its callbacks. The first call creates the loader through
        // onCreateLoader, and later calls reuse the existing one.
        getLoaderManager().initLoader(0, null, this);
        // Two helpers are attached, one for each swipe direction, so left and right swipes lead to
        // different actions.
        attachSwipeDeleteHelper();
        attachSwipeEditHelper();

        return  rootView;

    }
}
