/*
 * Stand-in for the phone's SMS service ("isms") and its radio. Robolectric's SmsManager records what the
 * app sends; answer() plays the radio's report on each part to the app's sent PendingIntents, and
 * receive() plays an incoming SMS: the SMS_RECEIVED broadcast with a real 3GPP SMS-DELIVER PDU, to the
 * receivers that are enabled. remove() plays a phone without the service.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Radio extends ISms.Default {
	private final Binder binder = new Binder();

	/** puts the SMS service in the phone, so that SmsManager can divide and send */
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new Radio());
	}

	@Override
	public int getPreferredSmsSubscription() {
		// Always 1 here, where a phone gives its own default SMS subscription.
		return 1;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/** what the app sent last, or null: its address and parts */
	public static ShadowSmsManager.TextMultipartParams lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** takes the SMS service out of the phone, as on one that has none: SmsManager then throws */
	public static void remove() {
		ShadowServiceManager.setServiceAvailability("isms", false);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null); // the service it found last
	}

	/** reports resultCode for each part of the last message sent, one after another, as the radio does */
	public static void answer(Context context, int resultCode) throws PendingIntent.CanceledException {
		ShadowSmsManager.TextMultipartParams sent = lastSent();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		for (PendingIntent part : sent.getSentIntents()) {
			part.send(context, resultCode, null);
			ShadowLooper.idleMainLooper();
		}
	}

	/** an incoming SMS from an address, as the radio broadcasts it */
	public static void receive(Context context, String from, String body) {
		// Only SMS_RECEIVED is broadcast here; a phone also sends SMS_DELIVER to the default SMS
		// app.
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { deliverPdu(from, body) });
		intent.putExtra("format", "3gpp");
		PackageManager pm = context.getPackageManager();
		for (ResolveInfo r : pm.queryBroadcastReceivers(intent, 0)) { // as the phone does: enabled receivers only
			ComponentName receiver = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			int state = pm.getComponentEnabledSetting(receiver);
			if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && r.activityInfo.enabled)
				context.sendBroadcast(new Intent(intent).setComponent(receiver));
		}
		ShadowLooper.idleMainLooper();
	}

	/** a 3GPP SMS-DELIVER PDU: GSM 7-bit where the text allows, UCS-2 (Arabic) otherwise */
	static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replace("+", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		pdu.writeBytes(semiOctets(digits));
		pdu.write(0x00); // protocol identifier
		byte[] text;
		try {
			text = GsmAlphabet.stringToGsm7BitPacked(body); // its first byte is the septet count
			pdu.write(0x00);
		} catch (EncodeException e) {
			byte[] ucs2 = body.getBytes(StandardCharsets.UTF_16BE);
			text = new byte[ucs2.length + 1];
			text[0] = (byte) ucs2.length;
			System.arraycopy(ucs2, 0, text, 1, ucs2.length);
			pdu.write(0x08);
		}
		// Every message gets this one fixed time stamp, where a network stamps each as it arrives.
		pdu.writeBytes(semiOctets("26121012000000")); // service centre time stamp
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	/** digits two to a byte, low nibble first, padded with F */
	private static byte[] semiOctets(String digits) {
		byte[] out = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			out[i / 2] |= (i % 2 == 0) ? d : d << 4;
		}
		if (digits.length() % 2 == 1)
			out[out.length - 1] |= 0xF0;
		return out;
	}
}
