/*
 * Stand-in for the phone's SMS store (the Telephony provider, authority "sms"), which the app reads
 * and writes but does not own. content://sms, /inbox, /sent, /draft, /outbox and content://sms/<id>,
 * kept in an in-memory SQLite table whose first columns come in the phone's order.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SmsStore extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
	/** the boxes in the order of their type: inbox is 1, sent 2, draft 3, outbox 4 */
	static final List<String> BOXES = Arrays.asList("inbox", "sent", "draft", "outbox");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, person INTEGER DEFAULT 0, date INTEGER, read INTEGER DEFAULT 0,"
				+ " type INTEGER, body TEXT, status INTEGER DEFAULT -1)");
		return true;
	}

	/** the rows a Uri names, as SQL: a box's type, one _id, or all */
	private static String where(Uri uri, String selection) {
		String part = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		String own = null;
		if (BOXES.contains(part))
			own = "type=" + (BOXES.indexOf(part) + 1);
		else if (part != null && TextUtils.isDigitsOnly(part))
			own = "_id=" + part;
		return DatabaseUtils.concatenateWhere(own, selection);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("sms", projection, where(uri, selection), selectionArgs, null, null,
				sortOrder == null ? "date DESC" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		ContentValues values = new ContentValues(initial);
		int box = BOXES.indexOf(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0));
		if (!values.containsKey("type"))
			values.put("type", box < 0 ? 1 : box + 1);
		if (!values.containsKey("date"))
			values.put("date", System.currentTimeMillis());
		if (!values.containsKey("read"))
			values.put("read", values.getAsInteger("type") == 1 ? 0 : 1);
		if (!values.containsKey("thread_id"))
			values.put("thread_id", threadOf(values.getAsString("address")));
		return ContentUris.withAppendedId(CONTENT_URI, db.insert("sms", null, values));
	}

	/** the thread of an address: the one its messages have, or a new one */
	private long threadOf(String address) {
		Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address=? UNION ALL"
				+ " SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", new String[] { String.valueOf(address) });
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sms", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/sms";
	}
}
