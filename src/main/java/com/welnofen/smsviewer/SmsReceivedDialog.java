/*
 * Shows an incoming message as a popup dialog, a status-bar notification, or both, each gated by a
 * boolean preference. onCreate reads the three extras set by the receiver, then shows the dialog
 * or finishes, and then may post a notification with a custom layout. The dialog built in
 * onCreateDialog offers dismiss, reply and inbox buttons, and each of them finishes the activity.
 * The reply button picks its editor activity by platform level and device model.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.arab.lib.ArabicCheck;
import com.arab.lib.ArabicReshape;

/**
 * Displays the dialog for any received SMS message.
 */
public class SmsReceivedDialog extends Activity implements TextToSpeech.OnInitListener{
	// This string is the message that the dialog will show
	private String mFullBodyString;

	// These three strings are used as dialog parameters to be shown in the
	// dialog
	private String mFromAddress;
	/**
	 * Holds the contact name, or the raw address when the receiver's lookup found no contact.
	 */
	private String mFromDisplayName;
	private String mMessage;

	// Identifies our particular dialog
	private static final int DIALOG_SHOW_MESSAGE = 1;
	/**
	 * Preferences read in onCreate: notishows gates the notification, and noti_arab makes the
	 * notification body the connected text followed by "!".
	 */
	SharedPreferences sPref;
	boolean notishows, noti_arab;
	// These fields identifies the parameters to our dialog

	public static final String SMS_FROM_ADDRESS_EXTRA = "com.example.android.apis.os.SMS_FROM_ADDRESS";

	/**
	 * These keys are shared with the receiver that fills them, so both sides must use the same
	 * strings.
	 */
	public static final String SMS_FROM_DISPLAY_NAME_EXTRA = "com.example.android.apis.os.SMS_FROM_DISPLAY_NAME";

	public static final String SMS_MESSAGE_EXTRA = "com.example.android.apis.os.SMS_MESSAGE";

	
	private static final String TAG = "SmsReceivedDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extract the message parameters from the intent's extras
		mFromAddress = getIntent().getExtras().getString(
				SMS_FROM_ADDRESS_EXTRA);

		
		mFromDisplayName = getIntent().getExtras().getString(
				SMS_FROM_DISPLAY_NAME_EXTRA);

		
		mMessage = getIntent().getExtras().getString(SMS_MESSAGE_EXTRA);
		
		
		mFullBodyString = "Message from" + mFromDisplayName + ": " + mMessage;

		
		
		sPref = PreferenceManager.getDefaultSharedPreferences(this);

		boolean pop_enabled = sPref.getBoolean("Mirsal_Pop_Show", false);

		// finish() does not return from onCreate, so the notification code below still runs when
		// the popup is disabled.
		if (pop_enabled)
			showDialog(DIALOG_SHOW_MESSAGE);
		else
			finish();

		notishows = sPref.getBoolean("Mirsal_Notification_Show", false);
		noti_arab = sPref.getBoolean("Mirsal_Notification_Arab", false);

		if (notishows) {
			// Tapping the notification opens ArabicSmsViewer with extra "moodimg" set to 3;
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
			// code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(
					this,
					0,
					new Intent(this, ArabicSmsViewer.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("moodimg", 3),
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notif = new Notification();

			notif.contentIntent = contentIntent;

			CharSequence tickerText = "New message Received";
			notif.tickerText = tickerText;
			notif.icon = R.drawable.icon;

			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.extnded_not);
			contentView.setTextViewText(R.id.not_from, "From: "
					+ mFromDisplayName);
			// reshapeM returns an ArabicCheck. When isArabic() is true the body shows a fixed
			// placeholder, otherwise it shows getConnectedArabic().
			ArabicCheck ch = ArabicReshape.reshapeM(mMessage);
			if (ch.isArabic())
				contentView.setTextViewText(R.id.not_body,
						"Message contains Arabic Letters...");

			else
				contentView.setTextViewText(R.id.not_body,
						ch.getConnectedArabic());

			// When noti_arab is set, this overwrites whichever body text the branch above chose.
			if (noti_arab)
				contentView.setTextViewText(R.id.not_body,
						ch.getConnectedArabic() + "!");

			contentView.setImageViewResource(R.id.not_image, R.drawable.icon);
			notif.contentView = contentView;

			// DEFAULT_ALL turns on the default sound, vibration and lights.
			notif.defaults |= Notification.DEFAULT_ALL;

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The layout id doubles as the notification id, so each new message replaces the
			// previous notification instead of stacking.
			mNotificationManager.notify(R.layout.extnded_not, notif);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogDetails = null;

		switch (id) {
		case DIALOG_SHOW_MESSAGE:

			// With showDialog, the platform calls onCreateDialog once per id and reuses the
			// result, so this asset font is loaded only the first time the dialog is shown.
			Typeface tf = Typeface.createFromAsset(this.getAssets(),
					"fonts/default.ttf");
			final Dialog dialog2 = new Dialog(this);
			dialog2.setContentView(R.layout.smsdlg);
			final TextView tName = (TextView) dialog2.findViewById(R.id.popname);
			final TextView tNumber = (TextView) dialog2.findViewById(R.id.popnumber);
			final TextView tBody = (TextView) dialog2.findViewById(R.id.popbody);
		
			tName.setTypeface(tf);
			tBody.setTypeface(tf);
			dialog2.setTitle("Message Received");
			// Name and body are reshaped for display with the asset typeface, while the number is
			// shown unchanged.
			tName.setText(ArabicReshape.reshape(mFromDisplayName));
			
			tBody.setText(ArabicReshape.reshape(mMessage));
			tNumber.setText(mFromAddress);
			final Button reply = (Button) dialog2.findViewById(R.id.popreply);
			final Button dismiss = (Button) dialog2.findViewById(R.id.popdismiss);
			final Button inbox = (Button) dialog2.findViewById(R.id.popinbox);
			dismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					finish();

				}
			});
			reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();

					// small-screen device models use a compact editor
					boolean mini = false;

					// Models are matched by exact string equality, so any other spelling leaves
					// mini false.
					if ((Build.MODEL.compareTo("U20i") == 0))
						mini = true;
					if ((Build.MODEL.compareTo("E10i") == 0))
						mini = true;
					if ((Build.MODEL.compareTo("U20a") == 0))
						mini = true;
					if ((Build.MODEL.compareTo("E10a") == 0))
						mini = true;

					// At level 5 or above sms_edit_5 is always used and mini is ignored; mini only
					// picks sms_edit_mini below level 5.
					if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
						i.setClass(SmsReceivedDialog.this, sms_edit_5.class);
					} else if (mini) {
						i.setClass(SmsReceivedDialog.this, sms_edit_mini.class);
					} else
						i.setClass(SmsReceivedDialog.this, sms_edit.class);
					// The editor receives "what" = 1 along with the sender's number and name.
					i.putExtra("what", 1);
					i.putExtra("number", mFromAddress);
					i.putExtra("name", mFromDisplayName);

					startActivity(i);
					finish();

				}
			});

			inbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(SmsReceivedDialog.this, ArabicSmsViewer.class);
					startActivity(i);
					dialog2.dismiss();

					finish();

				}
			});
			

			
			Log.v("mirsal", "indialog");
			dialogDetails = dialog2;

			break;
		}
		// Any id other than DIALOG_SHOW_MESSAGE returns null.
		return dialogDetails;
	}

	@Override
	public void onInit(int status) {
		
	}
}
