/*
 * Feeds a contact autocomplete dropdown: each time the typed text changes it queries the legacy
 * Contacts.People provider for id, name and number. Matching is by prefix on either the name or
 * the number, and results come sorted by name. Each dropdown row shows the name above the number,
 * and a chosen row is turned into the text "name<number>".
 */
package com.welnofen.smsviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class ContactAddressAdapter extends ResourceCursorAdapter {
    private static final boolean ECLAIR =
        Integer.parseInt(Build.VERSION.SDK) >= 5;
    private static final String TIMES_CONTACTED = "times_contacted";
    private static final String DATA = "number";
    private static final String _ID = "_id";
    private static final String NAME = "name";

    private static final int COLUMN_INDEX_NAME = 1;
    private static final int COLUMN_INDEX_DATA = 2;

    private static final Uri CONTENT_URI = Contacts.People.CONTENT_URI;

    /**
     * Column order matters: convertToString and bindView read name and number by the fixed indexes
     * 1 and 2. The _id column at 0 is what CursorAdapter expects.
     */
    private static final String[] PROJECTION = {
        _ID,                    // 0
        NAME,                   // 1
        DATA                   // 2
        
    };

    private static final String SORT_ORDER = 
        String.format("  %s ASC", NAME);

    private final ContentResolver mContentResolver;

    public ContactAddressAdapter(Context context) {
        // Starts with a null cursor, so the list stays empty until a filter query supplies one.
        super(context, R.layout.recipient_dropdown_item, null);
        mContentResolver = context.getContentResolver();
    }

    /**
     * The name and number are joined with angle brackets, e.g. "Ann" and "555" become "Ann<555>".
     * A null column shows up as the text "null".
     */
    public final String convertToString(Cursor cursor) {
        String name = cursor.getString(COLUMN_INDEX_NAME);
        String address = cursor.getString(COLUMN_INDEX_DATA);
        return name + "<" + address + ">" ;
    }      

    @Override
    public final void bindView(View view,  Context context, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(R.id.text131);
        TextView labelView = (TextView) view.findViewById(R.id.text232);
 
        String name = cursor.getString(COLUMN_INDEX_NAME);
        String address = cursor.getString(COLUMN_INDEX_DATA);
        nameView.setText(name);
        labelView.setText(address);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String selection = null;
        String[] selectionArgs = null;
        if (constraint != null) {
            selection = String.format("(%s LIKE ?) OR (%s LIKE ?)", NAME, DATA);
            String match = String.valueOf(constraint) + '%';
            selectionArgs = new String[] { match, match };
        }

        return mContentResolver.query(CONTENT_URI, PROJECTION, selection, selectionArgs, SORT_ORDER);
    }
       
}
