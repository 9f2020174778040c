/*
 * Binds each cursor row of a word's entries to a row view inflated from item_meaning, filling the
 * row's type and meaning text views from the cursor's type and meaning columns.
 */
package com.velsator.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Meaning rows of the word on the card: each row shows one entry's type and meaning.
 */
public class CursorAdapterDictionaryMain extends CursorAdapter {

    /**
     * The cursor must carry the type and meaning columns, because bindView looks them up by name
     * and getColumnIndexOrThrow throws if either is absent.
     */
    public CursorAdapterDictionaryMain(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent is passed only so
        // the row's layout params resolve against it.
        return LayoutInflater.from(context).inflate(R.layout.item_meaning, parent, false);
    }

    /**
     * Row views may be recycled, so both fields are set on every bind.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.id_type)).setText(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        ((TextView) view.findViewById(R.id.id_meaning)).setText(cursor.getString(cursor.getColumnIndexOrThrow("meaning")));
    }
}
