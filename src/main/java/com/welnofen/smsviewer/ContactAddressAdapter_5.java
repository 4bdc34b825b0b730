/*
 * Supplies contact suggestions for an auto-complete recipient field. Constructing the adapter
 * creates a DBAdapter, which rebuilds a local SQLite table by copying every phone number of every
 * contact from the contacts provider. As the user types, runQueryOnBackgroundThread reopens that
 * database and returns rows whose name or number starts with the typed text, sorted by name.
 * bindView shows each row's name and number, and convertToString turns a chosen row into the text
 * put in the field.
 */
package com.welnofen.smsviewer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ContactAddressAdapter_5 extends ResourceCursorAdapter 
{
  private static final boolean ECLAIR =
        Integer.parseInt(Build.VERSION.SDK) >= 5;
  private static final String TIMES_CONTACTED = "times_contacted";
  private static final String DATA = "number";
  private static final String _ID = "_id";
  private static final String NAME = "name";

  /**
   * These indices match the column order _id, name, number requested by DBAdapter.getPhoneNumber,
   * so the two must change together.
   */
  private static final int COLUMN_INDEX_NAME = 1;
  private static final int COLUMN_INDEX_DATA = 2;
  private static final Uri CONTENT_URI = Contacts.People.CONTENT_URI;
  private static final String[] PROJECTION = { _ID, NAME, DATA     };
  private final ContentResolver mContentResolver;
  private static boolean newflag = false;
  static final String[] PHONES_PROJECTION = new String[] {
	  _ID,
      "display_name",
      "number"};
  
  private DBAdapter dbAdapter;
  private static final String SORT_ORDER = String.format("  %s ASC", NAME);
    
  public ContactAddressAdapter_5(Context context) 
  {
    // Starts with no cursor; rows only arrive once filtering calls runQueryOnBackgroundThread.
    super(context, R.layout.recipient_dropdown_item, null);
    mContentResolver = context.getContentResolver();
    // The DBAdapter constructor performs the whole copy from the contacts provider on the calling
    // thread, so its cost grows with the number of contacts.
    dbAdapter = new DBAdapter(context);
    
  }

  /**
   * Example: a row (7, "Lee", "555") becomes "Lee<555>"; a null column appears as the text "null"
   * through string concatenation.
   */
  public final String convertToString(Cursor cursor) 
  {
    String name = cursor.getString(COLUMN_INDEX_NAME);
    String address = cursor.getString(COLUMN_INDEX_DATA);
    return name + "<" + address + ">";
  }      
    

  @Override
  public final void bindView(View view,  Context context, Cursor cursor) 
  {
    TextView nameView = (TextView) view.findViewById(R.id.text131);
    TextView labelView = (TextView) view.findViewById(R.id.text232);
    String name = cursor.getString(COLUMN_INDEX_NAME);
    String address = cursor.getString(COLUMN_INDEX_DATA);
    nameView.setText(name);
    labelView.setText(address);
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
  {
       String selection = null;
       String[] selectionArgs = null;
       // A null constraint leaves selection and args null, so every row is returned. With "ab",
       // both arguments are "ab%", matching names or numbers that begin with "ab".
       if (constraint != null) 
       {
          selection = String.format("(%s LIKE ?) OR (%s LIKE ?)", NAME, DATA);
          String match = String.valueOf(constraint) + '%';
          selectionArgs = new String[] { match, match };
       }
       // the database stays open: the adapter reads the cursor after this returns
       dbAdapter.open();
       Cursor x = dbAdapter.getPhoneNumber(selection, selectionArgs);
       return x;
    }


    /**
     * Wraps the local phone table; open must run before any insert, query, update or delete, since
     * they all use the db field that open sets.
     */
    static public class DBAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER= "number";

    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "mirsal_db";
    private static final String DATABASE_TABLE = "mirsal_phones";
    private static final int DATABASE_VERSION = 1;
    
    private static final String DATABASE_CREATE =
        "create table mirsal_phones (_id integer primary key autoincrement, "
        + "name text not null, number text not null " 
        + ");";
    
    private final Context context; 
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

public DBAdapter(Context ctx) {
    this.context = ctx;
    DBHelper = new DatabaseHelper(context);
    this.open();
      // Dropping and recreating gives every construction an empty table, so rows from earlier runs
      // are not copied twice.
      db.execSQL("DROP TABLE IF EXISTS mirsal_phones");
    db.execSQL(DATABASE_CREATE);
    // copy every phone number of every contact into the local table
    Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
    while (c.moveToNext()) {
        String ContactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        // HAS_PHONE_NUMBER is read as text and parsed; only contacts with value 1 get the
        // per-contact phone query.
        if (Integer.parseInt(hasPhone) == 1)
        {
              Cursor phoneCursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
            		  null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"='"+ContactID+"'", null, null);
              // One row is inserted per number, so a contact with two numbers yields two rows
              // sharing the same name.
              while (phoneCursor.moveToNext()) {
                  String number =phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                  insertPhoneNumber(name,number);
              }
              phoneCursor.close();
         }
     }
      c.close();
      // Releases the helper after the copy; later queries reopen it through open.
      this.close();
    }

    //---opens the database---
    public DBAdapter open() throws SQLException {
        // On first use this creates the file through DatabaseHelper.onCreate, or runs onUpgrade
        // when the stored version is lower than DATABASE_VERSION.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() {
        DBHelper.close();
    }
    
    //---inserts a phone number into the database---
    public long insertPhoneNumber(String Name, String Number) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, Name);
        initialValues.put(KEY_NUMBER, Number);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular phone number---
    public boolean deletePhoneNumber(long rowId) {
        // True only when a row with this id existed and was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                         "=" + rowId, null) > 0;
    }

    //---retrieves all the phone numbers---
    public Cursor getPhoneNumbers() {
        return db.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID, 
                        KEY_NAME,
                        KEY_NUMBER
                          }, 
                        null, 
                        null, 
                        null, 
                        null, 
                        null);
    }

    //---retrieves the phone numbers matching a filter---
    public Cursor getPhoneNumber(String where,String selArgs[]) throws SQLException {
        // The distinct flag compares whole rows including _id, which differ per row.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE,  new String[] {
                                KEY_ROWID, 
                                KEY_NAME,
                                KEY_NUMBER
                                }, 
                                where,
                                selArgs, 
                                null,
                                null, 
                                KEY_NAME +" ASC", 
                                null);
        if (mCursor != null) {
            // On an empty result moveToFirst returns false and the cursor is still returned, just
            // with no rows.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a phone number---
    public boolean updatePhoneNumber(long rowId, String Name, String Number) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, Name);
        args.put(KEY_NUMBER, Number);
        // True when at least one row with this id was changed.
        return db.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
    }   

    /**
     * onUpgrade discards all rows, which is harmless here because the adapter rebuilds the table
     * from contacts anyway.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
      DatabaseHelper(Context context) 
      {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS mirsal_phones");
            onCreate(db);
      }
    }    
}
}
