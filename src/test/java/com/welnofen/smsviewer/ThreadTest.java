package com.welnofen.smsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import phone.Phone;
import phone.Radio;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	ArabicSmsViewer main;
	ShowThread thread;
	ListView list;

	@Before
	public void openSarasThread() throws Exception {
		Phone.load("stubs/phone.txt");
		main = Screens.main();
		Start.list(main, "inbox").performItemClick(null, 0, 0);
		thread = Screens.opened(main);
		list = thread.findViewById(R.id.thrd_list);
	}

	/**
	 * With no view to reuse, the adapter builds a new row, so any position can be read whether or
	 * not the list has laid it out.
	 */
	View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** the drawable an icon of a row shows, or null when the icon is hidden */
	static Integer icon(View row, int id) {
		ImageView image = row.findViewById(id);
		return image.getVisibility() != View.VISIBLE ? null
				: shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The type of every message to or from this thread's number, across all boxes, oldest first.
	 */
	List<String> storeTypes() {
		return Screens.values(thread.getContentResolver().query(Uri.parse("content://sms"), new String[] { "type" },
				"address='0502222222'", null, "date ASC"));
	}

	@Test
	public void theThreadListsItsMessagesOldestFirstAndPutsTheDraftInTheBox() {
		assertEquals("Mirsal: " + ArabicReshape.reshape("سارة"), ArabicReshape.reshape(thread.getTitle().toString()));
		assertEquals(3, list.getAdapter().getCount());
		View first = row(0);
		assertEquals(ArabicReshape.reshape("مرحبا، كيف حالك؟"), Screens.text(first, R.id.body_textView));
		// A received message is aligned right, shows the received marker and hides the sent icon.
		assertEquals(Gravity.RIGHT, ((TextView) first.findViewById(R.id.body_textView)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("Wed, 2 Dec 2026 18:40", Screens.text(first, R.id.date_textView));
		assertEquals(View.VISIBLE, first.findViewById(R.id.thrd_rece).getVisibility());
		assertNull(icon(first, R.id.thrd_sent));
		assertEquals(Integer.valueOf(R.drawable.th_sent), icon(row(1), R.id.thrd_sent));
		assertEquals(ArabicReshape.reshape("نلتقي غدا في المكتب"), Screens.text(row(2), R.id.body_textView));
		// The thread's stored draft is put into the reply box when the thread opens.
		assertEquals("سأتصل بك", ((EditText) thread.findViewById(R.id.thread_edittext)).getText().toString());
		// The list opens scrolled so that its last row, the newest message, is visible.
		assertEquals(2, list.getLastVisiblePosition()); // the list shows its end
	}

	@Test
	public void aReplyWaitsThenIsSentAndReplacesTheDraft() throws Exception {
		EditText box = thread.findViewById(R.id.thread_edittext);
		box.setText(ArabicReshape.reshape("سأتصل بك الآن"));
		// Sending adds a fourth row with the wait icon, empties the box and deletes the thread's
		// draft from the store, leaving only another thread's draft. Radio receives the text
		// un-reshaped.
		Screens.press(thread, R.id.STButton01);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(Integer.valueOf(R.drawable.thrd_wait), icon(row(3), R.id.thrd_sent));
		assertEquals("", box.getText().toString());
		assertEquals(Arrays.asList("Don't forget the"), Screens.store("draft", "body"));
		assertEquals("0502222222", Radio.lastSent().getDestinationAddress());
		assertEquals(Arrays.asList("سأتصل بك الآن"), Radio.lastSent().getParts());
		Radio.answer(thread, Activity.RESULT_OK);
		assertEquals(Integer.valueOf(R.drawable.th_sent), icon(row(3), R.id.thrd_sent));
		assertEquals("سأتصل بك الآن", Screens.store("sent", "body").get(0));
		// After RESULT_OK the row shows the new sent message's _id in its type field.
		assertEquals(Screens.store("sent", "_id").get(0), Screens.text(row(3), R.id.type_textView));

		Screens.press(thread, R.id.STButton01); // an empty box sends nothing
		assertNull(Radio.lastSent());
		assertEquals(4, list.getAdapter().getCount());

		box.setText(Screens.LONG_TEXT);
		Screens.press(thread, R.id.STButton01);
		// LONG_TEXT goes to the radio as two parts, yet it is stored as one sent message.
		assertEquals(2, Radio.lastSent().getParts().size());
		Radio.answer(thread, Activity.RESULT_OK);
		assertEquals(Arrays.asList(Screens.LONG_TEXT, "سأتصل بك الآن", "الحمد لله، وأنت؟", "Yes, at ten."), Screens.store("sent", "body"));
	}

	@Test
	public void aFailedReplyGoesToOutboxAndOnlyItIsOfferedResend() throws Exception {
		((EditText) thread.findViewById(R.id.thread_edittext)).setText("later");
		Screens.press(thread, R.id.STButton01);
		Radio.answer(thread, SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("Radio off. Sending message Failed, Message stored in the outbox", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(R.drawable.thrd_notsent), icon(row(3), R.id.thrd_sent));
		assertEquals("later", Screens.store("outbox", "body").get(0));
		// Row 1 is already sent, so Resend on it sends nothing; only the failed row 3 is resent.
		Screens.contextMenu(list, 1, "Resend");
		assertNull(Radio.lastSent());
		Screens.contextMenu(list, 3, "Resend");
		assertEquals(Arrays.asList("later"), Radio.lastSent().getParts());
		Radio.answer(thread, Activity.RESULT_OK);
		assertEquals(Integer.valueOf(R.drawable.th_sent), icon(row(3), R.id.thrd_sent));
		// After a successful resend, the message leaves the outbox and goes to sent; the remaining
		// outbox message belongs to another thread.
		assertEquals(Arrays.asList("Thanks"), Screens.store("outbox", "body"));
		assertEquals(Arrays.asList("later", "الحمد لله، وأنت؟", "Yes, at ten."), Screens.store("sent", "body"));
	}

	@Test
	public void withoutTheSmsServiceAReplyOrResendFailsAtOnce() throws Exception {
		// Without the SMS service, sending fails at once: no progress dialog stays up, and the row
		// shows not-sent.
		Radio.remove();
		((EditText) thread.findViewById(R.id.thread_edittext)).setText("later");
		Screens.press(thread, R.id.STButton01);
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Sending message Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(R.drawable.thrd_notsent), icon(row(3), R.id.thrd_sent));
		// Cleared so that the toast checked after Resend must come from the Resend and not from
		// the failed send.
		ShadowToast.reset();
		Screens.contextMenu(list, 3, "Resend");
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Sending message Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resendingAFailedMessageMarksItSentInTheStore() throws Exception {
		Screens.back(thread);
		// Date 1000 is older than every stub message, so this outbox message becomes row 0 of the
		// reopened thread.
		Screens.message("outbox", "0502222222", "later", 1000, 1);
		Start.list(main, "inbox").performItemClick(null, 0, 0);
		thread = Screens.opened(main);
		list = thread.findViewById(R.id.thrd_list);
		assertEquals(Integer.valueOf(R.drawable.thrd_notsent), icon(row(0), R.id.thrd_sent));
		Screens.contextMenu(list, 0, "Resend");
		Radio.answer(thread, Activity.RESULT_OK);
		assertEquals(Integer.valueOf(R.drawable.th_sent), icon(row(0), R.id.thrd_sent));
		assertEquals(Arrays.asList("Thanks"), Screens.store("outbox", "body")); // another thread's
		assertEquals(Arrays.asList("later", "الحمد لله، وأنت؟", "Yes, at ten."), Screens.store("sent", "body"));
		assertEquals("Message is sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheRowAndTheMessageAndBackReloadsSentAndOutbox() {
		Screens.contextMenu(list, 1, "Delete");
		assertEquals(2, list.getAdapter().getCount());
		// In Telephony's type codes, two received messages and the draft remain, and the deleted
		// sent message is gone from the store.
		assertEquals(Arrays.asList("1", "1", "3"), storeTypes());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Screens.back(thread);
		assertTrue(thread.isFinishing());
		// Back after a change in the thread leaves result code 110.
		assertEquals(110, shadowOf(thread).getResultCode());
	}
}
