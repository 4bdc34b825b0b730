/*
 * Exercises the static ArabicReshape calls: joining that unReshape undoes while Latin text passes
 * through unchanged, inserting and deleting at a cursor with the new cursor reported in
 * ArabicCheck, and reshapeM telling whether text holds Arabic.
 */
package com.arab.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the joining library that the editors and lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ArabicReshapeTest {
	static final String SALAM = "السلام عليكم";

	@Test
	public void joinedTextGivesBackItsLetters() {
		String joined = ArabicReshape.reshape(SALAM);
		// Joining must change the text, or the round trip below would pass without unReshape doing
		// anything.
		assertNotEquals(SALAM, joined);
		assertEquals(SALAM, ArabicReshape.unReshape(joined));
		assertEquals("Hello 123", ArabicReshape.reshape("Hello 123"));
	}

	@Test
	public void insertAndDeleteAtTheCursorKeepTheTextJoined() {
		String joined = ArabicReshape.reshape("سلم");
		ArabicCheck inserted = ArabicReshape.InsertLetterAt(joined, 2, 'ا');
		assertEquals(ArabicReshape.reshape("سلام"), inserted.getConnectedArabic());
		// lam and alef join into one ligature: the cursor stands after it
		assertEquals(2, inserted.getCursorIndex());
		ArabicCheck deleted = ArabicReshape.BackSpaceAt(inserted.getConnectedArabic(), inserted.getCursorIndex());
		assertEquals(joined, deleted.getConnectedArabic());
		// Backspace after the ligature removes only the alef, so the three joined letters and
		// cursor 2 come back.
		assertEquals(2, deleted.getCursorIndex());
		// At index 0 there is nothing before the cursor: text and cursor stay as they were.
		ArabicCheck atStart = ArabicReshape.BackSpaceAt(joined, 0);
		assertEquals(joined, atStart.getConnectedArabic());
		assertEquals(0, atStart.getCursorIndex());
	}

	@Test
	public void toldWhetherTextHoldsArabic() {
		assertTrue(ArabicReshape.reshapeM("ok " + SALAM).isArabic());
		assertEquals(ArabicReshape.reshape(SALAM), ArabicReshape.reshapeM(SALAM).getConnectedArabic());
		assertFalse(ArabicReshape.reshapeM("ok 42").isArabic());
	}
}
