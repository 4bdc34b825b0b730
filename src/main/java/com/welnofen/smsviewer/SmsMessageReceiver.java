/*
 * Handles an incoming SMS broadcast by decoding the first PDU from the intent extras. It then
 * looks up a contact display name for the sender through a lookup URI and column chosen by
 * platform level. Finally it launches SmsReceivedDialog with the sender address, the resolved name
 * and the message body as extras.
 */
package com.welnofen.smsviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		Log.v("mirsal", "outdiloag");
		if (extras != null) {
			// ---get the SMS message passed in---

			Log.v("mirsal", "outdiloag");
			Object[] pdus = (Object[]) extras.get("pdus");
			// only the first PDU is handled
			int i = 0;
			if (i < pdus.length) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);

				// Get SMS details.
				String fromAddress = sms.getOriginatingAddress();
				String fromDisplayName = fromAddress;
				Uri uri_full = null, uri = null;
				String display = null;
				// The SDK string is parsed as an integer; level 5 or above takes URI and display
				// column from URIs_5, lower levels from URIs.
				if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
					// use new ContactsContract lookup
					URIs_5 u_5 = new URIs_5();
					uri_full = u_5.getURI();
					display = u_5.getDisplay();
				} else {
					// use old Contacts lookup
					URIs u = new URIs();
					uri_full = u.getURI();
					display = u.getDisplay();
				}

				// The sender address is URL-encoded and appended as a path segment, and the
				// single-column projection is why the name is read at index 0.
				uri = Uri.withAppendedPath(uri_full, Uri.encode(fromAddress));
				String[] projection = new String[] { display };
				Cursor cursor = context.getContentResolver().query(uri,
						projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// If the cursor is null or has no rows, fromDisplayName keeps the raw
						// address set above.
						fromDisplayName = cursor.getString(0);
					}
					cursor.close();
				}
				Log.v("mirsal", "outdiloag");
				Intent di = new Intent();

				di.setClass(context, SmsReceivedDialog.class);
				// NEW_TASK is needed because startActivity is called from a receiver's Context
				// rather than an Activity, which has no task to join.
				di.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				di.putExtra(SmsReceivedDialog.SMS_FROM_ADDRESS_EXTRA,
						fromAddress);
				di.putExtra(SmsReceivedDialog.SMS_FROM_DISPLAY_NAME_EXTRA,
						fromDisplayName);
				di.putExtra(SmsReceivedDialog.SMS_MESSAGE_EXTRA, sms
						.getMessageBody());
				context.startActivity(di);
			}
		}
	}

}
