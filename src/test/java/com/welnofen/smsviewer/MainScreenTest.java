/*
 * Checks the main screen ArabicSmsViewer, whose four tabs list the inbox, sent, draft and outbox
 * boxes of a phone filled from stubs/phone.txt. Boxes are read ten messages at a time, with Arabic
 * joined and contact names shown for known numbers. Tests start the screen through Start or
 * Screens, act on list rows, context menus and the options menu, and read the SMS store back
 * through Screens.store or the rows through Start.row. Row counts leave out the footer that the
 * adapter adds at the end. Outbox resends go through Radio, and the boxes are checked after
 * Radio.answer gives a result code.
 */
package com.welnofen.smsviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import phone.Phone;
import phone.Radio;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Phone phone;
	SharedPreferences prefs;

	@Before
	public void fillPhone() throws Exception {
		phone = Phone.load("stubs/phone.txt");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Renders the row at position with no recycled view and splits it through Start.row into its
	 * shown texts: name, then date, then body.
	 */
	static String[] row(Activity app, String tab, int position) {
		ListAdapter rows = Start.list(app, tab).getAdapter();
		return Start.row(app, tab, rows.getView(position, null, null));
	}

	/**
	 * The adapter's count includes the footer row whether it is shown or gone, so one is taken
	 * off.
	 */
	static int rows(Activity app, String tab) {
		return Start.list(app, tab).getAdapter().getCount() - 1; // less the footer
	}

	@Test
	public void inboxListsTheStoreNewestFirstWithNamesAndJoinedArabic() throws Exception {
		Activity app = Start.launch();
		// A first launch shows the setup dialog; its go button accepts the defaults.
		ShadowDialog.getLatestDialog().findViewById(R.id.go_b).performClick();
		Screens.loaded(app);
		assertEquals(4, rows(app, "inbox"));
		String[] first = row(app, "inbox", 0);
		assertEquals(ArabicReshape.reshape("سارة"), first[0]);
		assertEquals("Fri, 4 Dec 2026 21:30", first[1]);
		// An Arabic body may carry right-to-left marks, U+200F, which are dropped before
		// comparing.
		assertEquals(ArabicReshape.reshape("نلتقي غدا في المكتب"), first[2].replace("\u200F", ""));
		// A number with no contact stays a number, and Latin text is shown as it is.
		assertArrayEquals(new String[] { "0509999999", "Thu, 3 Dec 2026 07:05", "Your code is 4812" }, row(app, "inbox", 1));
		assertEquals("Mirsal_ShowThread kept", true, prefs.getBoolean("Mirsal_ShowThread", false));
		// Accepting keeps the default font choice "0".
		assertEquals("0", prefs.getString("Mirsal_WhichFont_Str", null));
	}

	@Test
	public void cancellingTheFirstRunDialogKeepsTheChoiceAndLaterStartsSkipIt() throws Exception {
		Activity app = Start.launch();
		Dialog choose = ShadowDialog.getLatestDialog();
		// Choosing the other font and the plain message view and then cancelling still saves both
		// choices and the setup flag.
		choose.findViewById(R.id.radio_dejav).performClick();
		choose.findViewById(R.id.radio_msg).performClick();
		choose.cancel();
		Screens.loaded(app);
		assertEquals(2, rows(app, "sent"));
		assertEquals("1", prefs.getString("Mirsal_WhichFont_Str", null));
		assertFalse(prefs.getBoolean("Mirsal_ShowThread", true));
		assertTrue(prefs.getBoolean("Mirsal_Setup0_6_1", false));
		// A second launch finds Mirsal_Setup0_6_1 set and shows no setup dialog, so only the first
		// launch's dialog with go_b was ever shown.
		Screens.loaded(Start.launch());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.go_b) != null).count());
	}

	@Test
	public void eachTabShowsItsBoxAndMarksUnreadInbox() throws Exception {
		Activity app = Screens.main();
		// An unread row's read marker holds a single space; a read row's marker is empty.
		assertEquals(" ", Screens.text(Start.list(app, "inbox").getAdapter().getView(0, null, null), R.id.inbox_sms_read));
		assertEquals("", Screens.text(Start.list(app, "inbox").getAdapter().getView(3, null, null), R.id.inbox_sms_read));
		assertEquals(ArabicReshape.reshape("الحمد لله، وأنت؟"), row(app, "sent", 0)[2]);
		assertEquals("Don't forget the", row(app, "draft", 1)[2]);
		assertEquals("Thanks", row(app, "outbox", 0)[2]);
		for (String tab : Start.TABS) // every box is read whole: no "Loading more messages"
			assertEquals(tab, View.GONE, footer(app, tab).getVisibility());
	}

	static View footer(Activity app, String tab) {
		ListView list = Start.list(app, tab);
		// The footer is the adapter's last position; it is rendered with the list as its parent.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** scrolls a list to its end, as the user's finger does */
	static void scrollToEnd(ListView list) {
		// The scroll listener is a field of AbsListView with no getter, so it is read by
		// reflection and called the way a real scroll would call it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int total = list.getAdapter().getCount();
		// Reports the last four entries as visible. With 10 rows and the footer, total is 11 and
		// the call is onScroll(list, 7, 4, 11).
		listener.onScroll(list, total - 4, 4, total);
	}

	@Test
	public void scrollingToTheEndReadsTenMoreOfEachBox() throws Exception {
		// Adds 21 messages to each box at times 0 to 20 seconds; with the stub rows the inbox then
		// holds 25.
		for (int i = 0; i < 21; i++)
			for (String box : Start.TABS)
				Screens.message(box, "0501111111", box + " " + i, 1000L * i, 1);
		Activity app = Screens.main();
		// Only the first ten inbox messages are read at first, and the footer shows because more
		// remain.
		assertEquals(10, rows(app, "inbox"));
		assertEquals(View.VISIBLE, footer(app, "inbox").getVisibility());
		for (String tab : Start.TABS) // "Loading more messages" is no message to open
			assertFalse(tab, Start.list(app, tab).getAdapter().isEnabled(10));
		scrollToEnd(Start.list(app, "inbox"));
		// One scroll to the end reads ten more, off the main thread, hence the wait.
		Start.idleUntil(() -> rows(app, "inbox") == 20);
		assertEquals(20, rows(app, "inbox"));
		scrollToEnd(Start.list(app, "inbox"));
		// The second scroll reads the last five: 4 stub + 21 added = 25.
		Start.idleUntil(() -> rows(app, "inbox") == 25);
		assertEquals("inbox 20", row(app, "inbox", 4)[2]); // the file's four are newer
		// Once the whole box is read the footer is gone.
		assertEquals(View.GONE, footer(app, "inbox").getVisibility());
		// The other boxes page the same way, each on its own list.
		for (String tab : new String[] { "sent", "draft", "outbox" }) {
			scrollToEnd(Start.list(app, tab));
			Start.idleUntil(() -> rows(app, tab) == 20);
			assertEquals(tab, 20, rows(app, tab));
		}
	}

	@Test
	public void inboxRowOpensTheThreadOrTheDetailsAndMarksItRead() throws Exception {
		ArabicSmsViewer app = Screens.main();
		ListView inbox = Start.list(app, "inbox");
		// With thread view on, a click opens ShowThread for the sender and the row's thread, and
		// marks the row read in the store.
		inbox.performItemClick(null, 0, 0);
		Intent thread = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowThread.class.getName(), thread.getComponent().getClassName());
		assertEquals("0502222222", thread.getStringExtra("number"));
		assertEquals(Screens.store("inbox", "thread_id").get(0), thread.getStringExtra("thread_id"));
		assertEquals("1", Screens.store("inbox", "read").get(0));

		// With thread view off, a click opens the details editor instead, what 3, with the body
		// and the shown date.
		prefs.edit().putBoolean("Mirsal_ShowThread", false).commit();
		app = Screens.main();
		Start.list(app, "inbox").performItemClick(null, 1, 1);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(sms_edit_5.class.getName(), details.getComponent().getClassName());
		assertEquals(3, details.getIntExtra("what", 0));
		assertEquals("Your code is 4812", details.getStringExtra("body"));
		assertEquals("Thu, 3 Dec 2026 07:05", details.getStringExtra("date"));
		assertEquals("1", Screens.store("inbox", "read").get(1));
	}

	@Test
	public void inboxContextMenuRepliesForwardsDialsAndMarks() throws Exception {
		ArabicSmsViewer app = Screens.main();
		ListView inbox = Start.list(app, "inbox");
		Screens.contextMenu(inbox, 0, "Reply");
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(1, reply.getIntExtra("what", 0));
		assertEquals("0502222222", reply.getStringExtra("number"));
		// Reply from the context menu also marks the row read.
		assertEquals("1", Screens.store("inbox", "read").get(0));
		Screens.contextMenu(inbox, 1, "Forward");
		assertEquals("Your code is 4812", shadowOf(app).getNextStartedActivity().getStringExtra("body"));
		Screens.contextMenu(inbox, 1, "Details");
		assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("what", 0));
		Screens.contextMenu(inbox, 1, "Call Sender");
		Intent dial = shadowOf(app).getNextStartedActivity();
		// Call Sender only opens the dialer with the number; it places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0509999999", dial.getDataString());
		Screens.contextMenu(inbox, 1, "Mark unread");
		// Mark unread and Mark read write the read column straight to the store.
		assertEquals("0", Screens.store("inbox", "read").get(1));
		Screens.contextMenu(inbox, 1, "Mark read");
		assertEquals("1", Screens.store("inbox", "read").get(1));
		Screens.contextMenu(inbox, 2, "Show Thread");
		Intent thread = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowThread.class.getName(), thread.getComponent().getClassName());
		// The name extra is the contact name unjoined: joining and then unjoining gives those
		// plain letters back.
		assertEquals(ArabicReshape.unReshape(ArabicReshape.reshape("سارة")), thread.getStringExtra("name"));
		Screens.contextMenu(inbox, 1, "Delete");
		// Delete removes the row from the store and from the list, leaving three.
		assertEquals(Arrays.asList("0502222222", "0502222222", "0501111111"), Screens.store("inbox", "address"));
		assertEquals(3, rows(app, "inbox"));
	}

	@Test
	public void sentAndDraftMenusForwardResumeAndDelete() throws Exception {
		ArabicSmsViewer app = Screens.main();
		Screens.contextMenu(Start.list(app, "sent"), 1, "Forward");
		Intent forward = shadowOf(app).getNextStartedActivity();
		// Forward from sent opens the editor with what 2.
		assertEquals(2, forward.getIntExtra("what", 0));
		assertEquals("Yes, at ten.", forward.getStringExtra("body"));
		Screens.contextMenu(Start.list(app, "sent"), 1, "Delete");
		assertEquals(1, Screens.store("sent", "body").size());

		app.getTabHost().setCurrentTab(2);
		ListView draft = Start.list(app, "draft");
		String id = Screens.store("draft", "_id").get(0);
		draft.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		// A draft click opens it for editing with what 6 and its row id, so a save can update that
		// row.
		assertEquals(6, open.getIntExtra("what", 0));
		assertEquals(id, open.getStringExtra("id"));
		assertEquals("سأتصل بك", open.getStringExtra("body"));
		Screens.contextMenu(draft, 1, "Resume");
		assertEquals("Don't forget the", shadowOf(app).getNextStartedActivity().getStringExtra("body"));
		Screens.contextMenu(draft, 0, "Delete");
		// Delete on the first draft leaves only the second.
		assertEquals(Arrays.asList("Don't forget the"), Screens.store("draft", "body"));
	}

	@Test
	public void resendingFromOutboxMovesTheMessageToSentOnTheRadiosAnswer() throws Exception {
		ArabicSmsViewer app = Screens.main();
		app.getTabHost().setCurrentTab(3);
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Resend Message");
		// Mirsal_ConfSMS is not set false here, so the resend shows a progress dialog while the
		// outbox body goes to its address.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("0509999999", Radio.lastSent().getDestinationAddress());
		assertEquals(Arrays.asList("Thanks"), Radio.lastSent().getParts());
		Radio.answer(app, Activity.RESULT_OK);
		Screens.loaded(app);
		Start.idleUntil(() -> rows(app, "sent") == 3);
		// After the OK answer the message is the newest in sent, outbox is empty and the dialog is
		// closed.
		assertEquals("Thanks", row(app, "sent", 0)[2]);
		assertTrue(Screens.store("outbox", "body").isEmpty());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Message is sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongMessageResentAfterAFailureIsKeptOnceInSent() throws Exception {
		// A body long enough for two parts, added as the newest outbox message.
		Screens.message("outbox", "0509999999", Screens.LONG_TEXT, System.currentTimeMillis(), 1);
		ArabicSmsViewer app = Screens.main();
		app.getTabHost().setCurrentTab(3);
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Resend Message");
		assertEquals(2, Radio.lastSent().getParts().size());
		Radio.answer(app, SmsManager.RESULT_ERROR_RADIO_OFF);
		// A radio-off failure keeps it in outbox just once, ahead of the stub's row.
		assertEquals(Arrays.asList(Screens.LONG_TEXT, "Thanks"), Screens.store("outbox", "body"));
		// Waits for the list to reload so position 0 is the long message again.
		Start.idleUntil(() -> rows(app, "outbox") == 2);
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Resend Message");
		Radio.answer(app, Activity.RESULT_OK);
		// Kept once in sent, though it went out in two parts and had failed once before.
		assertEquals(Arrays.asList(Screens.LONG_TEXT, "الحمد لله، وأنت؟", "Yes, at ten."), Screens.store("sent", "body"));
		assertEquals(Arrays.asList("Thanks"), Screens.store("outbox", "body"));
	}

	@Test
	public void withoutTheSmsServiceAResendFailsAtOnceAndKeepsTheMessage() throws Exception {
		ArabicSmsViewer app = Screens.main();
		app.getTabHost().setCurrentTab(3);
		// With the SMS service removed the resend fails before anything is sent: no progress
		// dialog, and the message stays.
		Radio.remove();
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Resend Message");
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Sending message Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Thanks"), Screens.store("outbox", "body"));
	}

	@Test
	public void aFailedResendStaysInOutboxAndDeleteRemovesIt() throws Exception {
		prefs.edit().putBoolean("Mirsal_ConfSMS", false).commit();
		ArabicSmsViewer app = Screens.main();
		app.getTabHost().setCurrentTab(3);
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Resend Message");
		// With Mirsal_ConfSMS off no progress dialog is shown.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Radio.answer(app, SmsManager.RESULT_ERROR_NO_SERVICE);
		Start.idleUntil(() -> rows(app, "outbox") == 1);
		// The toast names the reason the radio gave.
		assertEquals("No service, Sending message Failed, Message stored in the outbox", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Thanks"), Screens.store("outbox", "body"));
		// sent is unchanged: still the two stub rows.
		assertEquals(2, Screens.store("sent", "body").size());
		Screens.contextMenu(Start.list(app, "outbox"), 0, "Delete");
		assertTrue(Screens.store("outbox", "body").isEmpty());
	}

	@Test
	public void optionsMenuOpensScreensAndMarksAllRead() throws Exception {
		ArabicSmsViewer app = Screens.main();
		Screens.optionsMenu(app, "New SMS");
		Intent compose = shadowOf(app).getNextStartedActivity();
		assertEquals(sms_edit_5.class.getName(), compose.getComponent().getClassName());
		// New SMS opens the editor with what 4.
		assertEquals(4, compose.getIntExtra("what", 0));
		Screens.optionsMenu(app, "Settings");
		assertEquals(PreferencesFromXml.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Screens.optionsMenu(app, "Mark all read");
		// Mark all read sets every inbox row's read column to 1.
		assertEquals(Arrays.asList("1", "1", "1", "1"), Screens.store("inbox", "read"));
		// One unread message stamped now and twelve stamped at 0 to 11 ms, so the new one sorts
		// first and the twelve sort last.
		Screens.message("inbox", "0501111111", "new", System.currentTimeMillis(), 0);
		for (int i = 0; i < 12; i++)
			Screens.message("inbox", "0501111111", "more " + i, i, 1);
		Screens.optionsMenu(app, "Refresh Inbox");
		// Refresh Inbox reads the box again from the top, one page of ten.
		Start.idleUntil(() -> rows(app, "inbox") == 10);
		assertEquals("new", row(app, "inbox", 0)[2]);
		Screens.optionsMenu(app, "All SMSs");
		// All SMSs reads the whole box at once without scrolling: 4 + 13 = 17.
		Start.idleUntil(() -> rows(app, "inbox") == 17);
		assertEquals(17, rows(app, "inbox"));
	}

	@Test
	public void returningFromAnotherScreenReloadsTheBoxesItNames() throws Exception {
		ArabicSmsViewer app = Screens.main();
		Screens.message("sent", "0501111111", "sent later", System.currentTimeMillis(), 1);
		Screens.message("outbox", "0501111111", "failed later", System.currentTimeMillis(), 1);
		Screens.message("draft", "0501111111", "saved later", System.currentTimeMillis(), 1);
		Screens.optionsMenu(app, "New SMS");
		// Result 10 from the editor reloads sent only: outbox keeps its one row though a message
		// was added to it.
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), 10, null);
		Start.idleUntil(() -> rows(app, "sent") == 3);
		assertEquals(1, rows(app, "outbox"));
		Screens.optionsMenu(app, "New SMS");
		// Result 101 reloads both outbox and draft.
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), 101, null);
		Start.idleUntil(() -> rows(app, "outbox") == 2 && rows(app, "draft") == 3);
		assertEquals("saved later", row(app, "draft", 0)[2]);
		assertEquals("failed later", row(app, "outbox", 0)[2]);
	}

	@Test
	public void preferencesSetRenderingSizeMarkAllAndTheme() throws Exception {
		// Size "3", mark-all and theme "2" are written before the screen starts, since it reads
		// them as it starts.
		prefs.edit().putBoolean("Mirsal_Rend", false).putString("Mirsal_Size_List", "3")
				.putBoolean("Mirsal_MarkAll", true).putString("Mirsal_theme", "2").commit();
		ArabicSmsViewer app = Screens.main();
		View first = Start.list(app, "inbox").getAdapter().getView(0, null, null);
		TextView body = first.findViewById(R.id.inbox_sms_body);
		assertEquals(ArabicReshape.reshape("نلتقي غدا في المكتب"), body.getText().toString());
		// Size "3" gives the body a text size of 26 pixels.
		assertEquals(26f, body.getTextSize(), 0.01);
		// With Mirsal_MarkAll on, every inbox message is marked read as the screen starts.
		assertEquals(Arrays.asList("1", "1", "1", "1"), Screens.store("inbox", "read"));
		TypedValue background = new TypedValue();
		app.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// Theme "2" resolves colorBackground to black.
		assertEquals(Color.BLACK, background.data);
	}
}
