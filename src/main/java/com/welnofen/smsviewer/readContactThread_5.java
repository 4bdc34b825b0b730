/*
 * Loads phone contacts on a background thread into three static collections on ArabicSmsViewer: a
 * spinner adapter, a drop-down adapter and a list. Each entry is a "name <number>" string ordered
 * by display name. The constructor stores the context and starts the thread, stored in
 * ArabicSmsViewer.GThread. After loading, the thread sets ArabicSmsViewer.CursorRead and posts
 * message 1234 to a handler whose case does nothing.
 */
package com.welnofen.smsviewer;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class readContactThread_5 {
	Context cont;

	/**
	 * A Handler created with no arguments binds to the looper of the thread constructing this
	 * object, so the constructor must run on a thread with a Looper.
	 */
	Handler myGUIUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message what) {

			switch (what.what) {

			case 1234:
				break;
			}
		}
	};

	readContactThread_5(Context mycont) {
		cont = mycont;
		ArabicSmsViewer.GThread = new Thread() {

			public void run() {
				readContacts_5();
				// CursorRead is set only after every row has been added, just before the handler
				// message is posted.
				ArabicSmsViewer.CursorRead = true;
				Message m = new Message();
				m.what = 1234;
				myGUIUpdateHandler.sendMessage(m);
			}

		};
		ArabicSmsViewer.GThread.start();
	}
	public void readContacts_5() {
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, };

		cont.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,null, null,ContactsContract.Contacts.DISPLAY_NAME + " ASC").close();

		ArabicSmsViewer.contactSpinnerAdapter = new ArrayAdapter<CharSequence>(cont,android.R.layout.simple_spinner_item); 
		ArabicSmsViewer.contactSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArabicSmsViewer.contactDropDownAdapter = new ArrayAdapter<CharSequence>(cont,R.layout.simple_list_item_1);

		ArabicSmsViewer.contactDropDownAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
		ArabicSmsViewer.contactEntries = new ArrayList<CharSequence>();

		String[] PROJECTION = new String[] {Phone._ID, Phone.DISPLAY_NAME,Phone.NUMBER };
		// Rows come from the phone table sorted by display name, one per number, so a contact with
		// two numbers gets two entries.
		Cursor c = cont.getContentResolver().query(Phone.CONTENT_URI,PROJECTION, null, null,Phone.DISPLAY_NAME);

		int excp = 0;
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));

			String phone_no = c.getString(c.getColumnIndex(Phone.NUMBER));

			// A failing add is counted and logged, and that row is skipped while the loop goes on
			// with the next one.
			try {

				ArabicSmsViewer.contactSpinnerAdapter.add(name + " <" + phone_no + ">");
				ArabicSmsViewer.contactDropDownAdapter.add(name + " <" + phone_no + ">");
				ArabicSmsViewer.contactEntries.add(name + " <" + phone_no + ">");

			} catch (Exception e) {
				Log.v("EXCEP", "EXCP =" + ++excp);
			}

		}
		c.close();

	}
}
