/*
 * Supplies the legacy contacts phone-filter URI and its display-name column for number lookups.
 */
package com.welnofen.smsviewer;

import android.net.Uri;
import android.provider.Contacts;

public class URIs {
	URIs() {
	}

	public Uri getURI() {
		return Contacts.Phones.CONTENT_FILTER_URL;
	}

	public String getDisplay() {
		return Contacts.Phones.DISPLAY_NAME;
	}
}
