package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.AlertDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import phone.Radio;
import phone.Start;

/** What the tests do on the app's screens and read from the phone's SMS store, as a user and the phone would. */
class Screens {
	/** a text that SmsManager divides into two parts */
	static final String LONG_TEXT = "word ".repeat(40) + "end";

	/** the main screen, started as the launcher does, with the first-run settings already chosen */
	static ArabicSmsViewer main() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Mirsal_Setup0_6_1", true).commit();
		ArabicSmsViewer app = loaded(Start.launch());
		// GThread is only joined; a thread that never ends blocks the test here.
		ArabicSmsViewer.GThread.join(); // the contacts are read
		return app;
	}

	/** the screen that an activity started last, started with its intent */
	static <T extends Activity> T opened(Activity from) throws ClassNotFoundException {
		// Taking the intent removes it from the shadow. With nothing started it is null, and
		// getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		// T is inferred at the caller, so a screen of another type fails there with
		// ClassCastException.
		return (T) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	/** what a TextView of a screen shows */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** what a TextView in a view, such as a list's row, shows */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** presses a view of a screen */
	static void press(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Work the click posts, such as dialogs or list updates, runs before the next check.
		ShadowLooper.idleMainLooper();
	}

	/** presses a view, as press does, and fails where the screen stays blocked there: it is interrupted after 5 s */
	static void pressUnblocked(Activity screen, int id) {
		Thread main = Thread.currentThread();
		AtomicBoolean blocked = new AtomicBoolean();
		Timer watch = new Timer();
		// The timer runs on its own thread. Its interrupt ends only a wait that honours
		// interrupts, such as sleep, wait or join; a busy loop stays blocked.
		watch.schedule(new TimerTask() {
			public void run() {
				// This is set before the interrupt, so the assertion fails even when the
				// interrupted wait is caught and ignored.
				blocked.set(true);
				main.interrupt();
			}
		}, 5000);
		press(screen, id);
		watch.cancel();
		assertFalse("the screen waits", blocked.get());
	}

	/**
	 * sends "hi" from an editor whose Confirm sending is off: to no address, which the SMS service refuses,
	 * then to a number, and again before the radio answers that with a failure the editor has no case for;
	 * the screen neither waits nor stops sending
	 */
	static void sendPastAFailureAndAWait(Activity editor) throws Exception {
		AutoCompleteTextView to = editor.findViewById(R.id.number);
		((EditText) editor.findViewById(R.id.body)).setText("hi");
		to.setText("0");
		to.setText("");
		press(editor, R.id.send_sms);
		Start.idleUntil(() -> ShadowLog.getLogsForTag("LOCK After").stream()
				.anyMatch(log -> log.msg.endsWith("SM LOCK is released"))); // its sending thread is done before a user could type
		to.setText("0509999999");
		pressUnblocked(editor, R.id.send_sms);
		Start.idleUntil(() -> Radio.lastSent() != null);
		// This is a second Send before the radio has answered the first.
		pressUnblocked(editor, R.id.send_sms);
		// The first answer is a failure with no case of its own, so the general outbox toast is
		// shown.
		Radio.answer(editor, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED);
		assertEquals("Sending message Failed, Message stored in the outbox", ShadowToast.getTextOfLatestToast());
		radio(editor, Activity.RESULT_OK);
		// "hi" is in the outbox once, ahead of the phone's "Thanks".
		assertEquals(Arrays.asList("hi", "Thanks"), store("outbox", "body"));
		assertEquals("hi", store("sent", "body").get(0));
	}

	/** checks contacts by position in an editor's "Select contacts" dialog and presses Ok */
	static void pickContacts(Activity editor, int... positions) {
		press(editor, R.id.sel_spin);
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int position : positions)
			pick.getListView().performItemClick(null, position, position);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** presses Back, as the user does */
	static void back(Activity screen) {
		// The key goes straight to onKeyDown, not through the window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** waits for the app to send, then answers each part with resultCode, as the radio does */
	static void radio(Activity screen, int resultCode) throws Exception {
		Start.idleUntil(() -> Radio.lastSent() != null);
		Radio.answer(screen, resultCode);
	}

	static ArabicSmsViewer loaded(Activity app) throws InterruptedException {
		// The main screen counts as loaded once its outbox list has an adapter.
		Start.idleUntil(() -> Start.list(app, "outbox").getAdapter() != null);
		return (ArabicSmsViewer) app;
	}

	/** long-presses the row of a list and chooses an entry of its context menu by title */
	static void contextMenu(ListView list, int position, String title) {
		// getChildAt counts visible rows only. A row scrolled out of view gives null, and the long
		// press throws.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Every entry with the title is chosen; with none, nothing happens and no error is raised.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(title))
				items.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** chooses an entry of an activity's options menu by title */
	static void optionsMenu(Activity screen, String title) {
		// The menu is built fresh from onCreateOptionsMenu. onPrepareOptionsMenu is never called,
		// so an item it would hide can still be chosen.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title))
				screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		ShadowLooper.idleMainLooper();
	}

	/** a column of a box's messages in the store, newest first */
	static List<String> store(String box, String column) {
		return values(RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://sms/" + box), new String[] { column }, null, null, null));
	}

	/** the first column of each row of a cursor, which it closes */
	static List<String> values(Cursor c) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(0));
		// The cursor is closed here, so callers must not close it again.
		c.close();
		return values;
	}

	/**
	 * The date is in milliseconds and read is 0 or 1. The row goes to the box named in the URI.
	 */
	static void message(String box, String address, String body, long date, int read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
	}
}
