/*
 * Stand-in for the phone's contacts (the Contacts provider), under its authority "com.android.contacts"
 * (contacts, data/phones, phone_lookup/<number>) and the legacy "contacts" (people, phones/filter/<number>).
 * Each contact has one number, kept in an in-memory SQLite table; every Uri reads one view of it that
 * names the columns as both APIs do.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT _id, _id AS contact_id, display_name, display_name AS name,"
				+ " number, number AS data1, 2 AS data2, 1 AS has_phone_number FROM contact");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String path = uri.getPath();
		if (path.startsWith("/phone_lookup/") || path.startsWith("/phones/filter/")) {
			selection = DatabaseUtils.concatenateWhere("number=?", selection);
			String[] number = { uri.getLastPathSegment() };
			selectionArgs = selectionArgs == null ? number : DatabaseUtils.appendSelectionArgs(number, selectionArgs);
		}
		return db.query("phones", projection, selection, selectionArgs, null, null,
				sortOrder == null ? "display_name" : sortOrder);
	}

	/** adds a contact: display_name and number */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, "" + db.insert("contact", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/contact";
	}
}
