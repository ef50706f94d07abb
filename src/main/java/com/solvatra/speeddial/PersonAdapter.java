/*
 * Shows the rows of a cursor over the Persons table in a RecyclerView, one inflated person_row per
 * row, with the image blob decoded into a bitmap. swapCursor replaces the cursor and redraws every
 * row. getItemId, onBindViewHolder and the click handler all move the one shared cursor to their
 * own position before reading, so it is left wherever the last of them put it. The listener gets
 * that shared cursor placed on the tapped row, so it has to read from it at once.
 */
package com.solvatra.speeddial;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the rows of a Persons cursor: picture, name and phone. A tap hands the listener the cursor
 * moved to the tapped row.
 */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Cursor cursor);
    }

    private final OnItemClickListener listener;
    private Cursor cursor;

    public PersonAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The loader owns the cursors and closes the old one itself, so it is only replaced here.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // The whole cursor changed, so every row is rebound rather than one row at a time.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before the first load the cursor is null, and the list is empty rather than failing.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        // The id comes from the row's _id column, so it follows the database row, not its
        // position.
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.person_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
        // A null blob clears the picture, so a recycled holder doesn't keep the bitmap of a row it
        // showed before.
        holder.image.setImageBitmap(image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
        holder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
        holder.phone.setText(cursor.getString(cursor.getColumnIndex("phone")));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final RoundedImageView image;
        final TextView name;
        final TextView phone;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it is the row the holder shows
                    // now.
                    cursor.moveToPosition(getAdapterPosition());
                    listener.onItemClick(cursor);
                }
            });
        }
    }
}
