/*
 * Drives the message editor sms_edit_5, opened from the main screen's options menu, against a
 * phone filled from stubs/phone.txt, and checks what it sends, stores and returns. Each test opens
 * an editor, types on the on-screen keys or sets fields directly, and presses a button. It then
 * lets Radio answer the pending send with a result code and reads the SMS boxes back through
 * Screens.store. Preferences are written before the editor they should affect is opened, because
 * the editor reads them as it starts. The result code left on Back is what the main screen acts on
 * when it reloads its boxes.
 */
package com.welnofen.smsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import phone.Phone;
import phone.Radio;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	/**
	 * The app's default shared preferences; tests write Mirsal_ keys here before opening the
	 * screen those keys affect.
	 */
	SharedPreferences prefs;
	/**
	 * The main screen, started fresh before each test; every new editor here is opened from its
	 * options menu.
	 */
	ArabicSmsViewer main;

	@Before
	public void startApp() throws Exception {
		// Runs before the main screen starts, so the contacts and boxes it reads already hold the
		// stub data.
		Phone.load("stubs/phone.txt");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		main = Screens.main();
	}

	/**
	 * Opens a new message through the "New SMS" item and hands back the editor activity that the
	 * click started.
	 */
	sms_edit_5 newMessage() throws Exception {
		Screens.optionsMenu(main, "New SMS");
		return Screens.opened(main);
	}

	/**
	 * Presses each on-screen key in the given order, as a user tapping them one after another.
	 */
	static void type(Activity screen, int... keys) {
		for (int key : keys)
			Screens.press(screen, key);
	}

	@Test
	public void newMessageToATypedNumberGoesOutPlainAndIsKeptInSent() throws Exception {
		ArabicSmsViewer.CursorRead = false; // as if the contacts were still being read: the editor waits
		sms_edit_5 editor = newMessage();
		Spinner contacts = editor.findViewById(R.id.number_list);
		// With CursorRead false the spinner's adapter is set later rather than at once, so the
		// test polls until it appears.
		Start.idleUntil(() -> contacts.getAdapter() != null);
		assertEquals("Ahmad Saleh <0501111111>", contacts.getAdapter().getItem(0));
		// One suggestion for each contact in the stub phone.
		assertEquals(2, ((AutoCompleteTextView) editor.findViewById(R.id.number)).getAdapter().getCount());
		((AutoCompleteTextView) editor.findViewById(R.id.number)).setText("0509999999");
		Screens.optionsMenu(editor, "Show Keyboard");
		type(editor, R.id.b5, R.id.c1, R.id.c2, R.id.c5); // س ل ا م
		// The body shows the typed letters joined, the same text ArabicReshape.reshape gives.
		assertEquals(ArabicReshape.reshape("سلام"), Screens.text(editor, R.id.body));
		Screens.press(editor, R.id.send_sms);
		Start.idleUntil(() -> Radio.lastSent() != null);
		assertEquals("0509999999", Radio.lastSent().getDestinationAddress());
		// The radio gets the unjoined letters in a single part: the editor undoes the joining
		// before sending.
		assertEquals(Arrays.asList("سلام"), Radio.lastSent().getParts());
		Radio.answer(editor, Activity.RESULT_OK);
		// After the OK answer the newest row in sent holds the plain body.
		assertEquals(Arrays.asList("سلام"), Screens.store("sent", "body").subList(0, 1));
		assertEquals("Message is sent", ShadowToast.getTextOfLatestToast());
		Screens.back(editor);
		// Back after a successful send leaves result code 10.
		assertEquals(10, shadowOf(editor).getResultCode());
	}

	@Test
	public void theKeyboardInsertsAtTheCursorDeletesShiftsAndCounts() throws Exception {
		// Mirsal_Show opens the editor with the on-screen keyboard showing; Mirsal_Urdu adds the
		// Urdu layout to the shift cycle checked below.
		prefs.edit().putBoolean("Mirsal_Show", true).putBoolean("Mirsal_Urdu", true).commit();
		sms_edit_5 editor = newMessage();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btns_keyboard_layout).getVisibility());
		// The counter reads part/letters-left: an empty body is part 1 with 70 letters left.
		assertEquals("1/70", Screens.text(editor, R.id.letter_left));
		type(editor, R.id.b5, R.id.c5); // س م
		EditText body = editor.findViewById(R.id.body);
		// Puts the cursor between the two letters, so the next keys go in the middle rather than
		// at the end.
		body.setSelection(1);
		type(editor, R.id.c1, R.id.c2); // ل ا between them
		assertEquals(ArabicReshape.reshape("سلام"), body.getText().toString());
		// Space and return go in at the cursor, after the lam-alef; the three backspaces then
		// remove the return, the space and the alef, leaving three letters.
		type(editor, R.id.space, R.id.return1, R.id.back_space, R.id.back_space, R.id.back_space);
		assertEquals(ArabicReshape.reshape("سلم"), body.getText().toString());
		// Three letters in one part: 70 - 3 = 67 left.
		assertEquals("1/67", Screens.text(editor, R.id.letter_left));
		// The vibrate box was not unchecked, so key presses vibrate.
		assertTrue(shadowOf((Vibrator) editor.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Button first = editor.findViewById(R.id.a1);
		// Each shift press moves the keys on to the next layout in a cycle; the first key's label
		// shows which layout is up.
		Screens.press(editor, R.id.shift);
		assertEquals("1", first.getText().toString());
		Screens.press(editor, R.id.shift);
		assertEquals("(", first.getText().toString()); // Urdu is on, symbols and Hebrew are not
		Screens.press(editor, R.id.shift);
		assertEquals("\u0636", first.getText().toString());
		// 71 letters is one more than a single part holds, so the message splits: each part of a
		// split message carries 67 letters, and 2 x 67 - 71 = 63.
		body.setText(ArabicReshape.reshape(new String(new char[71]).replace('\0', 'ب')));
		assertEquals("2/63", Screens.text(editor, R.id.letter_left));
	}

	@Test
	public void pickedContactsAreSentToOneAfterAnother() throws Exception {
		sms_edit_5 editor = newMessage();
		// Picks the spinner's first and second contacts; FinalNumber lists them one per line.
		Screens.pickContacts(editor, 0, 1);
		assertEquals("Ahmad Saleh <0501111111>\n" + "سارة <0502222222>", Screens.text(editor, R.id.FinalNumber));
		((EditText) editor.findViewById(R.id.body)).setText("hi all");
		Screens.press(editor, R.id.send_sms);
		Start.idleUntil(() -> Radio.lastSent() != null);
		// The editor sends to the first picked number first.
		assertEquals("0501111111", Radio.lastSent().getDestinationAddress());
		Radio.answer(editor, Activity.RESULT_OK);
		// The second number's send shows up only after the first one has been answered.
		Start.idleUntil(() -> Radio.lastSent() != null);
		assertEquals("0502222222", Radio.lastSent().getDestinationAddress());
		// A failed answer for the second number puts that message in outbox while the first stays
		// in sent.
		Radio.answer(editor, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("0501111111", Screens.store("sent", "address").get(0));
		// The failed message comes ahead of the stub's own outbox row.
		assertEquals(Arrays.asList("0502222222", "0509999999"), Screens.store("outbox", "address"));
		assertEquals("Sending message Failed, Message stored in the outbox", ShadowToast.getTextOfLatestToast());
		Screens.back(editor);
		// Back after a failed send leaves 110 rather than 10.
		assertEquals(110, shadowOf(editor).getResultCode());
	}

	@Test
	public void aSendThatThrowsOrWaitsForTheRadioHoldsUpNoOther() throws Exception {
		prefs.edit().putBoolean("Mirsal_ConfSMS", false).commit(); // no progress dialog: Send can be pressed again
		sms_edit_5 editor = newMessage();
		Screens.sendPastAFailureAndAWait(editor);
	}

	@Test
	public void oneContactPickedOrNoneDecidesSendVia() throws Exception {
		sms_edit_5 editor = newMessage();
		// With no number picked, Send via shows a toast instead of starting an activity.
		Screens.press(editor, R.id.send_sms_via);
		assertEquals("Choose a number", ShadowToast.getTextOfLatestToast());
		Screens.pickContacts(editor, 1);
		((EditText) editor.findViewById(R.id.body)).setText(ArabicReshape.reshape("سأتصل"));
		Screens.press(editor, R.id.send_sms_via);
		// Send via hands the message to another app with an ACTION_VIEW smsto: intent and the body
		// unjoined in sms_body.
		Intent via = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, via.getAction());
		assertEquals("smsto:0502222222", via.getDataString());
		assertEquals("سأتصل", via.getStringExtra("sms_body"));
		// sel_spin opens a dialog; after its negative button Send via again finds no number.
		Screens.press(editor, R.id.sel_spin);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Screens.press(editor, R.id.send_sms_via);
		assertEquals("Choose a number", ShadowToast.getTextOfLatestToast());
		((Spinner) editor.findViewById(R.id.number_list)).setSelection(1);
		ShadowLooper.idleMainLooper();
		Screens.press(editor, R.id.send_sms_via);
		assertEquals("smsto:0502222222", shadowOf(editor).getNextStartedActivity().getDataString());
	}

	@Test
	public void draftsAreSavedOnceThenUpdatedAndBackSavesChanges() throws Exception {
		sms_edit_5 editor = newMessage();
		((AutoCompleteTextView) editor.findViewById(R.id.number)).setText("Ahmad Saleh <0501111111>"); // a suggestion
		((EditText) editor.findViewById(R.id.body)).setText("first");
		Screens.press(editor, R.id.save_to_draft);
		// The suggestion is cut down to the number between the angle brackets, and the new draft
		// sorts first, ahead of the stub's two.
		assertEquals(Arrays.asList("0501111111", "0502222222", "0501111111"), Screens.store("draft", "address"));
		((EditText) editor.findViewById(R.id.body)).setText("second");
		// Back with a changed body updates the row the first save made instead of adding another,
		// so there are still three drafts.
		Screens.back(editor);
		assertEquals(Arrays.asList("second", "سأتصل بك", "Don't forget the"), Screens.store("draft", "body"));
		// Back that saved a draft leaves result code 1.
		assertEquals(1, shadowOf(editor).getResultCode());

		// With autosave off, Back drops the typed body and the draft count stays at three.
		prefs.edit().putBoolean("Mirsal_Autosave", false).commit();
		sms_edit_5 unsaved = newMessage();
		((EditText) unsaved.findViewById(R.id.body)).setText("lost");
		Screens.back(unsaved);
		assertEquals(3, Screens.store("draft", "body").size());
	}

	@Test
	public void anOpenedDraftSavesOntoItsRowAndGoesOnceSent() throws Exception {
		// Tab 2 is the draft list; clicking its first row opens that draft in the editor.
		main.getTabHost().setCurrentTab(2);
		Start.list(main, "draft").performItemClick(null, 0, 0);
		sms_edit_5 editor = Screens.opened(main);
		String id = Screens.store("draft", "_id").get(0);
		assertEquals(ArabicReshape.reshape("سأتصل بك"), Screens.text(editor, R.id.body));
		assertEquals(ArabicReshape.reshape("سارة") + "<0502222222>",
				ArabicReshape.reshape(Screens.text(editor, R.id.number)));
		((EditText) editor.findViewById(R.id.body)).setText(ArabicReshape.reshape("سأتصل بك غدا"));
		Screens.press(editor, R.id.save_to_draft);
		// Reads that row by its id, proving the save went onto the opened draft and was stored
		// unjoined.
		assertEquals("سأتصل بك غدا", Screens.values(editor.getContentResolver().query(
				android.net.Uri.parse("content://sms/" + id), new String[] { "body" }, null, null, null)).get(0));
		// Still two drafts: the save added no row.
		assertEquals(2, Screens.store("draft", "body").size());
		Screens.press(editor, R.id.send_sms);
		Screens.radio(editor, Activity.RESULT_OK);
		// Once sent, the draft row is removed and its body becomes the newest in sent.
		assertEquals(Arrays.asList("Don't forget the"), Screens.store("draft", "body"));
		assertEquals("سأتصل بك غدا", Screens.store("sent", "body").get(0));
	}

	@Test
	public void aReplyFillsTheNumberAndClosesOnceSent() throws Exception {
		prefs.edit().putBoolean("Mirsal_ConfSMS", false).commit(); // no progress dialog to close
		// Reply from the context menu of the inbox's second row.
		Screens.contextMenu(Start.list(main, "inbox"), 1, "Reply");
		sms_edit_5 editor = Screens.opened(main);
		// A reply already has its number, so both entry fields are hidden and FinalNumber shows
		// it.
		assertEquals(View.GONE, editor.findViewById(R.id.number).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.number_list).getVisibility());
		assertEquals("0509999999 : 0509999999", Screens.text(editor, R.id.FinalNumber));
		((EditText) editor.findViewById(R.id.body)).setText("ok");
		Screens.press(editor, R.id.send_sms);
		Screens.radio(editor, Activity.RESULT_OK);
		// After a reply is sent the editor finishes by itself; the wait lets that happen.
		Start.idleUntil(editor::isFinishing);
		assertTrue(editor.isFinishing());
		assertEquals(10, shadowOf(editor).getResultCode());
		assertEquals("0509999999", Screens.store("sent", "address").get(0));
	}

	@Test
	public void detailsShowTheMessageReadOnlyAndOpenReplyAndForward() throws Exception {
		// Even with Mirsal_Rend off, the details body below is shown joined.
		prefs.edit().putBoolean("Mirsal_Rend", false).commit();
		Screens.contextMenu(Start.list(main, "inbox"), 0, "Details");
		sms_edit_5 details = Screens.opened(main);
		assertEquals(ArabicReshape.reshape("نلتقي غدا في المكتب"), Screens.text(details, R.id.body));
		assertEquals("Fri, 4 Dec 2026 21:30", Screens.text(details, R.id.DateE1));
		// Details uses the same editor class read-only: the label reads "From:" and the send and
		// save buttons are gone.
		assertEquals("From:", Screens.text(details, R.id.chnum));
		assertEquals(View.GONE, details.findViewById(R.id.send_sms).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.save_to_draft).getVisibility());
		Screens.press(details, R.id.for_b);
		// Forward passes the body unjoined in the "body" extra.
		assertEquals("نلتقي غدا في المكتب", shadowOf(details).getNextStartedActivity().getStringExtra("body"));
		Screens.press(details, R.id.rep_b);
		// Reply opens a second editor on top of details, with what 1 and the sender's number.
		sms_edit_5 reply = Screens.opened(details);
		assertEquals(1, reply.getIntent().getIntExtra("what", 0));
		assertEquals("0502222222", reply.getIntent().getStringExtra("number"));
		((EditText) reply.findViewById(R.id.body)).setText("ok");
		Screens.press(reply, R.id.send_sms);
		Screens.radio(reply, SmsManager.RESULT_ERROR_NO_SERVICE);
		// Only the reply's failed send reaches outbox, ahead of the stub's row.
		assertEquals("the details screen under it stores nothing", Arrays.asList("ok", "Thanks"), Screens.store("outbox", "body"));
		Screens.optionsMenu(details, "Settings");
		assertEquals(PreferencesFromXml.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVibrateBoxIsKeptForTheNextEditor() throws Exception {
		prefs.edit().putBoolean("Mirsal_Show", true).commit();
		sms_edit_5 editor = newMessage();
		((CheckBox) editor.findViewById(R.id.vib)).setChecked(false);
		assertFalse(prefs.getBoolean("Mirsal_Vib", true));
		Screens.back(editor);
		sms_edit_5 next = newMessage();
		// The next editor reads it back: the box starts unchecked and key presses don't vibrate.
		assertFalse(((CheckBox) next.findViewById(R.id.vib)).isChecked());
		Screens.press(next, R.id.a1);
		assertFalse(shadowOf((Vibrator) next.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void theContactsAdapterCopiesThePhonesContactsAndFindsByPrefix() {
		// runQueryOnBackgroundThread is called directly here, with no filter in between.
		ContactAddressAdapter_5 adapter = new ContactAddressAdapter_5(main);
		// A name prefix matches one contact.
		Cursor found = adapter.runQueryOnBackgroundThread("Ahm");
		assertEquals(1, found.getCount());
		// convertToString writes name<number> with no space, unlike the spinner's "name <number>".
		assertEquals("Ahmad Saleh<0501111111>", adapter.convertToString(found));
		// A prefix that both stub numbers share matches both.
		assertEquals(2, adapter.runQueryOnBackgroundThread("050").getCount());
	}
}
