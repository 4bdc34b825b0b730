package com.welnofen.smsviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import com.arab.lib.ArabicReshape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Phone phone;

	@Before
	public void fillPhone() throws Exception {
		phone = Phone.load("stubs/phone.txt");
	}

	Activity startAndGo() throws Exception {
		Activity app = Start.launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.go_b).performClick();
		Start.idleUntil(() -> Start.list(app, "outbox").getAdapter() != null);
		return app;
	}

	@Test
	public void inboxListsTheStoreNewestFirstWithNamesAndJoinedArabic() throws Exception {
		Activity app = startAndGo();
		ListAdapter inbox = Start.list(app, "inbox").getAdapter();
		assertEquals(4 + 1, inbox.getCount()); // and the footer
		String[] first = Start.row(app, "inbox", inbox.getView(0, null, null));
		assertEquals(ArabicReshape.reshape("سارة"), first[0]);
		assertEquals("Fri, 4 Dec 2026 21:30", first[1]);
		assertEquals(ArabicReshape.reshape("نلتقي غدا في المكتب"), first[2].replace("\u200F", ""));
		assertArrayEquals(new String[] { "0509999999", "Thu, 3 Dec 2026 07:05", "Your code is 4812" },
				Start.row(app, "inbox", inbox.getView(1, null, null)));
	}
}
