/*
 * Supplies the ContactsContract phone-lookup filter URI and its display-name column, the same
 * getter pair as URIs.
 */
package com.welnofen.smsviewer;

import android.net.Uri;
import android.provider.ContactsContract;

public class URIs_5 {
	URIs_5() {
	}

	public Uri getURI() {
		return ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
	}

	public String getDisplay() {
		return ContactsContract.PhoneLookup.DISPLAY_NAME;
	}
}
