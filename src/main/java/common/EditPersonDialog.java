/*
 * Loads one Persons row, picked by the _id in its "ID" argument, into two text fields, and writes
 * both fields back through the content resolver when save is tapped, then closes. The read runs on
 * the calling thread while the view is created.
 */
package common;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.solvatra.speeddial.R;

/**
 * Edits the name and phone of the row whose _id arrives under "ID", through the provider's
 * CONTENT_URI/&lt;_id&gt;.
 */
public class EditPersonDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_edit_person, container, false);
        final EditText name = view.findViewById(R.id.name);
        final EditText phone = view.findViewById(R.id.phone);
        // For an id of 42 this is CONTENT_URI/42. requireArguments throws if the dialog was made
        // without arguments.
        final Uri uri = Uri.withAppendedPath(PersonContract.CONTENT_URI,
                String.valueOf(requireArguments().getLong("ID")));

        Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // If no row has that id, both fields stay empty.
            if (cursor.moveToFirst()) {
                name.setText(cursor.getString(cursor.getColumnIndex("name")));
                phone.setText(cursor.getString(cursor.getColumnIndex("phone")));
            }
            // The values are already copied into the fields, so the cursor is closed here.
            cursor.close();
        }

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put("name", name.getText().toString());
                values.put("phone", phone.getText().toString());
                // Both columns are written on every save, changed or not.
                requireContext().getContentResolver().update(uri, values, null, null);
                dismiss();
            }
        });

        return view;
    }
}
