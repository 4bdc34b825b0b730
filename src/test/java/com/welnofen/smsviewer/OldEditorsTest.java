/*
 * Drives the two older SMS editors, sms_edit and sms_edit_mini, under Robolectric. Each test loads
 * the stub phone, builds an editor from an intent whose extras set its mode, then presses its
 * views, keypad and menus. It then checks the shown text, what Radio recorded as sent, and the
 * rows of the SMS store. Setup resets two statics on ArabicSmsViewer, the typeface and the
 * CursorRead flag, so tests that need the contact list first wait for that flag to turn true
 * again. Preferences written before open change how the editor behaves, and Radio.answer supplies
 * the radio's result that files a message as sent or outbox.
 */
package com.welnofen.smsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import phone.Phone;
import phone.Radio;
import phone.Start;

/** sms_edit and sms_edit_mini, started as ArabicSmsViewer starts them on the phones they are for. */
@RunWith(RobolectricTestRunner.class)
public class OldEditorsTest {
	/**
	 * The app's default preferences: tests write keys here before building an editor and read them
	 * back to check what a screen saved.
	 */
	SharedPreferences prefs;

	@Before
	public void fillPhone() throws Exception {
		// Reloaded before every test, so each one starts from the same contacts and SMS boxes
		// whatever the previous test sent, saved or deleted.
		Phone.load("stubs/phone.txt");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The editors are built without the main screen, which is what sets this static typeface
		// (SettingsTest sees it change after Screens.main), so one is given here.
		ArabicSmsViewer.tf = android.graphics.Typeface.DEFAULT;
		ArabicSmsViewer.CursorRead = false; // the app has not read the contacts yet
	}

	/**
	 * Extras come as key/value pairs: an Integer value goes in as an int extra and any other value
	 * is cast to String. So open(sms_edit.class, "what", 1, "number", n) gives the int extra
	 * what=1 and the string extra number=n. An odd count or a value of another type throws.
	 * setup() takes the activity through create, start and resume, so its views exist on return.
	 */
	static <T extends Activity> T open(Class<T> editor, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor);
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	/**
	 * what=4 with Mirsal_Show on. Contacts show as name<number> in both the spinner and the
	 * suggestions, and a number prefix matches exactly one row. The body holds the reshaped text
	 * while the radio gets the plain text, so the editor sends the un-reshaped form.
	 */
	@Test
	public void smsEditReadsTheLegacyContactsAndSendsWhatTheKeyboardWrote() throws Exception {
		prefs.edit().putBoolean("Mirsal_Show", true).commit();
		sms_edit editor = open(sms_edit.class, "what", 4);
		// The contact list is filled only after CursorRead, cleared in setup, turns true, so the
		// spinner is read only after this wait.
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		Spinner contacts = editor.findViewById(R.id.number_list);
		assertEquals("Ahmad Saleh<0501111111>", contacts.getAdapter().getItem(0));
		ContactAddressAdapter suggestions = (ContactAddressAdapter) ((AutoCompleteTextView) editor.findViewById(R.id.number)).getAdapter();
		Cursor found = suggestions.runQueryOnBackgroundThread("050222");
		assertEquals(1, found.getCount());
		found.moveToFirst();
		assertEquals("سارة<0502222222>", suggestions.convertToString(found));
		((AutoCompleteTextView) editor.findViewById(R.id.number)).setText("سارة<0502222222>");
		for (int key : new int[] { R.id.b5, R.id.c1, R.id.c2, R.id.c5, R.id.space, R.id.b5 })
			Screens.press(editor, key);
		assertEquals(ArabicReshape.reshape("سلام س"), Screens.text(editor, R.id.body));
		assertEquals("1/64", Screens.text(editor, R.id.letter_left));
		Screens.press(editor, R.id.send_sms);
		// Sending does not finish inside the press; the test waits for Radio to record a message
		// before reading its address and parts.
		Start.idleUntil(() -> Radio.lastSent() != null);
		assertEquals("0502222222", Radio.lastSent().getDestinationAddress());
		assertEquals(Arrays.asList("سلام س"), Radio.lastSent().getParts());
		Radio.answer(editor, Activity.RESULT_OK);
		// The store lists a box newest first, so index 0 is the message just answered with
		// RESULT_OK.
		assertEquals("سلام س", Screens.store("sent", "body").get(0));
		Screens.back(editor);
		// Back after a successful send leaves result code 10; Back after a draft save, in the next
		// test, leaves 1.
		assertEquals(10, shadowOf(editor).getResultCode());
	}

	@Test
	public void smsEditPicksAContactSendsViaSavesDraftsAndKeepsSettings() throws Exception {
		// what=2 with a body given in the intent; the number comes from the "Select contacts"
		// dialog instead of the text field.
		sms_edit editor = open(sms_edit.class, "what", 2, "body", "Yes, at ten.");
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		Screens.pickContacts(editor, 0);
		Screens.press(editor, R.id.send_sms_via);
		Intent via = shadowOf(editor).getNextStartedActivity();
		assertEquals("smsto:0501111111", via.getDataString());
		// Send-via hands the text to the system composer by explicit class name with an smsto: URI
		// and the sms_body extra, rather than sending through Radio.
		assertEquals("com.android.mms.ui.ComposeMessageActivity", via.getComponent().getClassName());
		assertEquals("Yes, at ten.", via.getStringExtra("sms_body"));
		Screens.press(editor, R.id.save_to_draft);
		assertEquals("0501111111", Screens.store("draft", "address").get(0));
		((EditText) editor.findViewById(R.id.body)).setText("Yes, at eleven.");
		((CheckBox) editor.findViewById(R.id.vib)).setChecked(false);
		assertFalse(prefs.getBoolean("Mirsal_Vib", true));
		Screens.back(editor);
		// The draft saved earlier is overwritten by Back rather than joined by a second one: only
		// the edited body appears, beside the stub phone's two drafts.
		assertEquals(Arrays.asList("Yes, at eleven.", "سأتصل بك", "Don't forget the"), Screens.store("draft", "body"));
		assertEquals(1, shadowOf(editor).getResultCode());
		Screens.optionsMenu(editor, "Settings");
		assertEquals(PreferencesFromXml.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsEditGoesOnAfterASendThatThrowsOrWaitsForTheRadio() throws Exception {
		prefs.edit().putBoolean("Mirsal_ConfSMS", false).commit(); // no progress dialog: Send can be pressed again
		sms_edit editor = open(sms_edit.class, "what", 4);
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		// Runs the shared Screens sequence on this editor: a send to no address, a send to a
		// number, and a second send before the radio answers. With Mirsal_ConfSMS off, each press
		// has to return without the screen blocking.
		Screens.sendPastAFailureAndAWait(editor);
	}

	@Test
	public void smsEditOnAPhoneWithNoContactsWaitsForANumber() throws Exception {
		new Phone(); // no contacts: the list never selects one
		sms_edit editor = open(sms_edit.class, "what", 4);
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		((EditText) editor.findViewById(R.id.body)).setText("hi");
		Screens.press(editor, R.id.send_sms);
		Screens.press(editor, R.id.send_sms_via);
		// With a body but no number, neither Send nor Send-via does anything: nothing reaches
		// Radio and no activity is started.
		assertNull(Radio.lastSent());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void smsEditRepliesAndShowsDetails() throws Exception {
		sms_edit reply = open(sms_edit.class, "what", 1, "number", "0509999999", "name", "0509999999");
		// what=1 with a number given hides the number field, since the address is fixed.
		assertEquals(View.GONE, reply.findViewById(R.id.number).getVisibility());
		((EditText) reply.findViewById(R.id.body)).setText("ok");
		Screens.press(reply, R.id.send_sms);
		Screens.radio(reply, SmsManager.RESULT_ERROR_NULL_PDU);
		// RESULT_ERROR_NULL_PDU files the reply in the outbox, newest first, ahead of the stub's
		// own outbox message, and the toast names the outbox.
		assertEquals(Arrays.asList("ok", "Thanks"), Screens.store("outbox", "body"));
		assertEquals("Sending message Failed, Message stored in the outbox", ShadowToast.getTextOfLatestToast());

		prefs.edit().putBoolean("Mirsal_Rend", false).commit();
		sms_edit details = open(sms_edit.class, "what", 3, "number", "0502222222", "name", "سارة",
				"body", "مرحبا، كيف حالك؟", "date", "Wed, 2 Dec 2026 18:40");
		// With Mirsal_Rend off, the details view still shows the body in its reshaped form.
		assertEquals(ArabicReshape.reshape("مرحبا، كيف حالك؟"), Screens.text(details, R.id.body));
		assertEquals("Wed, 2 Dec 2026 18:40", Screens.text(details, R.id.DateE1));
		Screens.press(details, R.id.rep_b);
		Intent again = shadowOf(details).getNextStartedActivity();
		// Reply from details starts a new editor with what=1 and the sender's number, the same
		// extras this test used to open a reply.
		assertEquals(1, again.getIntExtra("what", 0));
		assertEquals("0502222222", again.getStringExtra("number"));
	}

	/**
	 * Gives the resource id the button's picture was created from; the keypad swaps key pictures
	 * per input mode, so this shows which mode is active.
	 */
	static Integer image(Activity mini, int key) {
		return shadowOf(((ImageButton) mini.findViewById(key)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The kp keys multi-tap: a second press of the same key within 650 ms replaces the letter just
	 * typed with the key's next one. The 700 ms sleeps pass that window so the next press starts a
	 * new letter. kp43 deletes the last character, a long press on kp13 or a press on kp11 opens a
	 * letter dialog, and kp41 steps through the modes.
	 */
	@Test
	public void theKeypadMultiTapsSwitchesModesAndOpensLetterDialogs() throws Exception {
		sms_edit_mini mini = open(sms_edit_mini.class, "what", 4);
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		Screens.press(mini, R.id.kp12);
		Screens.press(mini, R.id.kp12); // within 650 ms: the key's next letter
		assertEquals("ت", ArabicReshape.unReshape(Screens.text(mini, R.id.body)));
		Thread.sleep(700);
		Screens.press(mini, R.id.kp12);
		Screens.press(mini, R.id.kp21);
		assertEquals(ArabicReshape.reshape("تبس"), Screens.text(mini, R.id.body));
		// Three characters are typed at this point, and the counter reads 1/67, where sms_edit
		// showed 1/64 after six characters.
		assertEquals("1/67", Screens.text(mini, R.id.letter_left));
		Screens.press(mini, R.id.kp43);
		assertEquals(ArabicReshape.reshape("تب"), Screens.text(mini, R.id.body));

		mini.findViewById(R.id.kp13).performLongClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.key3pad1).performClick(); // replaces the letter before the cursor
		assertEquals(ArabicReshape.reshape("تأ"), Screens.text(mini, R.id.body));
		Screens.press(mini, R.id.kp11);
		ShadowDialog.getLatestDialog().findViewById(R.id.key1pad3).performClick();
		assertEquals(ArabicReshape.reshape("تأ!"), Screens.text(mini, R.id.body));

		Screens.press(mini, R.id.kp41);
		assertEquals(Integer.valueOf(R.drawable.p2es), image(mini, R.id.kp12));
		Screens.press(mini, R.id.kp12);
		Screens.press(mini, R.id.kp41);
		// Each kp41 press moves to the next mode, and kp12 then types in that mode: p2es gives a,
		// p2ec gives A, p2n gives 2, and p2 is the start again, which the final body shows.
		assertEquals(Integer.valueOf(R.drawable.p2ec), image(mini, R.id.kp12));
		// Without this sleep, the next kp12 press would fall within 650 ms of the one before kp41
		// and count as a second tap.
		Thread.sleep(700);
		Screens.press(mini, R.id.kp12);
		Screens.press(mini, R.id.kp41);
		assertEquals(Integer.valueOf(R.drawable.p2n), image(mini, R.id.kp12));
		Thread.sleep(700);
		Screens.press(mini, R.id.kp12);
		Screens.press(mini, R.id.kp41);
		assertEquals(Integer.valueOf(R.drawable.p2), image(mini, R.id.kp12));
		assertEquals(ArabicReshape.reshape("تأ!aA2"), Screens.text(mini, R.id.body));
	}

	@Test
	public void theMiniEditorSendsFromItsMenuAndAReplyCloses() throws Exception {
		sms_edit_mini reply = open(sms_edit_mini.class, "what", 1, "number", "0501111111", "name", "Ahmad Saleh");
		// A reply shows its fixed address as "number : name" in FinalNumber, not in an editable
		// field.
		assertEquals("0501111111 : Ahmad Saleh", Screens.text(reply, R.id.FinalNumber));
		Screens.press(reply, R.id.kp12);
		Screens.optionsMenu(reply, "Send By System");
		Intent via = shadowOf(reply).getNextStartedActivity();
		assertEquals("smsto:0501111111", via.getDataString());
		assertEquals("ب", via.getStringExtra("sms_body"));
		Screens.optionsMenu(reply, "Send");
		Screens.radio(reply, Activity.RESULT_OK);
		assertEquals("ب", Screens.store("sent", "body").get(0));
		// A successful send from a reply finishes the mini editor with result code 10.
		assertTrue(reply.isFinishing());
		assertEquals(10, shadowOf(reply).getResultCode());

		sms_edit_mini other = open(sms_edit_mini.class, "what", 1, "number", "0509999999", "name", "0509999999");
		((EditText) other.findViewById(R.id.body)).setText(Screens.LONG_TEXT);
		Screens.optionsMenu(other, "Send");
		Screens.radio(other, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A failed send leaves the long text in the outbox exactly once; the other entry is the
		// stub's outbox message.
		assertEquals("stored once, and not by the reply", Arrays.asList(Screens.LONG_TEXT, "Thanks"), Screens.store("outbox", "body"));
		Radio.remove();
		Screens.optionsMenu(other, "Send");
		// With the SMS service gone, Send fails at once: no progress dialog stays up, and the
		// toast has no outbox clause.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Sending message Failed", ShadowToast.getTextOfLatestToast());
		Screens.optionsMenu(other, "Settings");
		assertEquals(PreferencesFromXmlmini.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMiniEditorSavesOnBackAndShowsDetails() throws Exception {
		// what=6 opens a stored draft: id is the _id of the second draft in the box, so Back
		// updates that row.
		sms_edit_mini draft = open(sms_edit_mini.class, "what", 6, "number", "0501111111", "name", "Ahmad Saleh",
				"body", "Don't forget the", "id", Screens.store("draft", "_id").get(1));
		Start.idleUntil(() -> ArabicSmsViewer.CursorRead);
		Screens.press(draft, R.id.kp42);
		Screens.back(draft);
		// The kp42 press put a space before the loaded text. The draft keeps its row, so the box
		// still holds two drafts, and the second is now the edited one.
		assertEquals(Arrays.asList("سأتصل بك", " Don't forget the"), Screens.store("draft", "body"));
		assertEquals(1, shadowOf(draft).getResultCode());

		prefs.edit().putBoolean("Mirsal_Rend", false).commit();
		sms_edit_mini details = open(sms_edit_mini.class, "what", 3, "number", "0502222222", "name", "سارة",
				"body", "مرحبا", "date", "Wed, 2 Dec 2026 18:40");
		assertEquals(ArabicReshape.reshape("مرحبا"), Screens.text(details, R.id.body));
		// Forward starts another mini editor carrying only the body.
		Screens.press(details, R.id.for_b);
		Intent forward = shadowOf(details).getNextStartedActivity();
		assertEquals(sms_edit_mini.class.getName(), forward.getComponent().getClassName());
		assertEquals("مرحبا", forward.getStringExtra("body"));
		Screens.optionsMenu(details, "Send"); // a received message has no number to send to
		Screens.optionsMenu(details, "Send By System");
		assertNull(Radio.lastSent());
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
