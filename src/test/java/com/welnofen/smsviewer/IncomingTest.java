/*
 * Checks what happens when an SMS arrives: SmsMessageReceiver starts SmsReceivedDialog, which
 * shows a pop-up or a notification as the preferences say. Popsettings turns the receiver
 * component on or off from its check boxes. Radio.receive delivers a message to the application,
 * and popped() builds the activity from the intent it started so its extras and dialog can be
 * read. The receiver starts disabled, so tests that expect something to happen enable it first,
 * through Popsettings or the package manager.
 */
package com.welnofen.smsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;
import phone.Radio;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
	Application phone;
	SharedPreferences prefs;
	/**
	 * Names the component whose enabled state Popsettings switches and the tests read back.
	 */
	ComponentName receiver;

	@Before
	public void fillPhone() throws Exception {
		Phone.load("stubs/phone.txt");
		phone = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(phone);
		receiver = new ComponentName(phone, SmsMessageReceiver.class);
	}

	/**
	 * The package manager's setting for the receiver, compared with
	 * COMPONENT_ENABLED_STATE_ENABLED or DISABLED.
	 */
	int receiverState() {
		return phone.getPackageManager().getComponentEnabledSetting(receiver);
	}

	/** the dialog activity that an incoming SMS started, or null */
	SmsReceivedDialog popped() {
		// Takes the next started intent off the queue, so it must be called once per received SMS
		// to keep later checks in step.
		Intent started = shadowOf(phone).getNextStartedActivity();
		if (started == null)
			return null;
		assertEquals(SmsReceivedDialog.class.getName(), started.getComponent().getClassName());
		// Builds the activity with the very intent the receiver started, so it sees the same
		// extras.
		return Robolectric.buildActivity(SmsReceivedDialog.class, started).setup().get();
	}

	Popsettings popsettings() {
		// A fresh Popsettings each call; the boxes it shows come from the saved preferences.
		return Robolectric.buildActivity(Popsettings.class).setup().get();
	}

	@Test
	public void anIncomingSmsPopsUpOnceThePopUpIsSwitchedOn() {
		Radio.receive(phone, "0502222222", "مرحبا");
		assertNull("the receiver starts disabled", shadowOf(phone).getNextStartedActivity());
		((CheckBox) popsettings().findViewById(R.id.enablepopup)).setChecked(true);
		// Checking the pop-up box enables the receiver straight away.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		Radio.receive(phone, "0502222222", "مرحبا");
		SmsReceivedDialog pop = popped();
		assertEquals("0502222222", pop.getIntent().getStringExtra(SmsReceivedDialog.SMS_FROM_ADDRESS_EXTRA));
		// A number found in the contacts gets the contact's name as its display name.
		assertEquals("سارة", pop.getIntent().getStringExtra(SmsReceivedDialog.SMS_FROM_DISPLAY_NAME_EXTRA));
		// The dialog's views live in its own window, so they are looked up on its decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(ArabicReshape.reshape("مرحبا"), Screens.text(dialog, R.id.popbody));
		assertEquals(ArabicReshape.reshape("سارة"), Screens.text(dialog, R.id.popname));
		assertEquals("0502222222", Screens.text(dialog, R.id.popnumber));
	}

	@Test
	public void theDialogRepliesOpensTheInboxOrCloses() {
		prefs.edit().putBoolean("Mirsal_Pop_Show", true).commit();
		// Sets the preference and the component state directly, skipping Popsettings.
		phone.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		Radio.receive(phone, "+15550001", "Call me");
		SmsReceivedDialog pop = popped();
		// An unknown number is its own display name.
		assertEquals("+15550001", pop.getIntent().getStringExtra(SmsReceivedDialog.SMS_FROM_DISPLAY_NAME_EXTRA));
		assertEquals("Call me", pop.getIntent().getStringExtra(SmsReceivedDialog.SMS_MESSAGE_EXTRA));
		ShadowDialog.getLatestDialog().findViewById(R.id.popreply).performClick();
		// Reply starts the editor in reply mode, what 1, for the sender, and finishes the dialog
		// activity.
		Intent reply = shadowOf(pop).getNextStartedActivity();
		assertEquals(sms_edit_5.class.getName(), reply.getComponent().getClassName());
		assertEquals(1, reply.getIntExtra("what", 0));
		assertEquals("+15550001", reply.getStringExtra("number"));
		assertTrue(pop.isFinishing());

		Radio.receive(phone, "0501111111", "hi");
		pop = popped();
		ShadowDialog.getLatestDialog().findViewById(R.id.popinbox).performClick();
		// The inbox button opens the main screen.
		assertEquals(ArabicSmsViewer.class.getName(), shadowOf(pop).getNextStartedActivity().getComponent().getClassName());
		Radio.receive(phone, "0501111111", "bye");
		pop = popped();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.popdismiss).performClick();
		// Dismiss both closes the dialog and finishes its activity.
		assertFalse(dialog.isShowing());
		assertTrue(pop.isFinishing());
	}

	String notified() {
		NotificationManager nm = (NotificationManager) phone.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id R.layout.extnded_not; its custom content view is
		// applied to a throwaway parent so the body text can be read.
		Notification shown = shadowOf(nm).getNotification(R.layout.extnded_not);
		return Screens.text(shown.contentView.apply(phone, new FrameLayout(phone)), R.id.not_body);
	}

	@Test
	public void theNotificationSaysArabicOrGivesTheBody() throws Exception {
		prefs.edit().putBoolean("Mirsal_Notification_Show", true).commit();
		phone.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		Radio.receive(phone, "0502222222", "مرحبا");
		assertTrue("no blank window", popped().isFinishing());
		// With Mirsal_Notification_Arab off, an Arabic body is replaced by a fixed text.
		assertEquals("Message contains Arabic Letters...", notified());
		assertNull("no pop-up", ShadowDialog.getLatestDialog());
		Radio.receive(phone, "0501111111", "On my way");
		popped();
		// A body without Arabic is shown as it is.
		assertEquals("On my way", notified());
		prefs.edit().putBoolean("Mirsal_Notification_Arab", true).commit();
		Radio.receive(phone, "0502222222", "مرحبا");
		popped();
		// With Mirsal_Notification_Arab on, the Arabic body is shown joined, followed by "!".
		assertEquals(ArabicReshape.reshape("مرحبا") + "!", notified());
		Start.launch();
		NotificationManager nm = (NotificationManager) phone.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("opening the app clears it", 0, shadowOf(nm).size());
	}

	@Test
	public void popsettingsKeepsItsBoxesAndSwitchesTheReceiver() {
		Popsettings settings = popsettings();
		CheckBox popup = settings.findViewById(R.id.enablepopup);
		CheckBox notification = settings.findViewById(R.id.enablenot);
		CheckBox arabic = settings.findViewById(R.id.showarabnot);
		// The Arabic box is enabled only while the notification box is checked.
		assertFalse(arabic.isEnabled());
		notification.setChecked(true);
		assertTrue(arabic.isEnabled());
		// Checking the notification box enables the receiver too.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		arabic.setChecked(true);
		popup.setChecked(true);
		popup.setChecked(false);
		assertEquals("the notification still needs it", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		// The Arabic box writes its preference as soon as it is checked.
		assertTrue(prefs.getBoolean("Mirsal_Notification_Arab", false));
		// A second Popsettings shows the saved state of all three boxes.
		Popsettings again = popsettings();
		assertTrue(((CheckBox) again.findViewById(R.id.enablenot)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.showarabnot)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.enablepopup)).isChecked());
		((CheckBox) again.findViewById(R.id.enablenot)).setChecked(false);
		// With the pop-up already off, unchecking the notification leaves nothing that needs the
		// receiver, so it is disabled and the preference is written false.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
		assertFalse(prefs.getBoolean("Mirsal_Notification_Show", true));
	}
}
