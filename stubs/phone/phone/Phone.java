/*
 * The phone that hosts the app under Robolectric: installs the stand-ins for its SMS store, contacts
 * and SMS service, and fills them from a text file (see stubs/phone.txt for its lines).
 */
package phone;

import android.content.ContentValues;
import android.net.Uri;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Phone {
	public final SmsStore sms;
	public final ContactsStore contacts;

	public Phone() {
		CloseGuard.setEnabled(false); // the app leaves its cursors open; the phone does not report them
		sms = Robolectric.setupContentProvider(SmsStore.class, "sms");
		contacts = Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		ShadowContentResolver.registerProviderInternal("contacts", contacts);
		Radio.install();
	}

	/** a phone holding what the file says */
	public static Phone load(String file) throws IOException, ParseException {
		Phone phone = new Phone();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", 5);
			if (line.startsWith("#") || f.length < 3)
				continue;
			if (f[0].equals("contact")) {
				phone.addContact(f[1], f[2]);
			} else {
				ContentValues values = new ContentValues();
				values.put("address", f[1]);
				values.put("date", dateFormat.parse(f[2]).getTime());
				values.put("read", Integer.parseInt(f[3]));
				values.put("body", f[4]);
				phone.sms.insert(Uri.withAppendedPath(SmsStore.CONTENT_URI, f[0]), values);
			}
		}
		return phone;
	}

	public void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		contacts.insert(Uri.parse("content://com.android.contacts/contacts"), values);
	}
}
