/*
 * Stand-in for the outside library com.arab.lib (not available from any registry):
 * joins Arabic letters into their presentation forms and gives them back, through ICU's ArabicShaping.
 * Joined text keeps the logical order; a lam-alef pair becomes one ligature.
 */
package com.arab.lib;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

public class ArabicReshape {
	private static final ArabicShaping SHAPE = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
			| ArabicShaping.LAMALEF_RESIZE | ArabicShaping.TEXT_DIRECTION_LOGICAL);
	private static final ArabicShaping UNSHAPE = new ArabicShaping(ArabicShaping.LETTERS_UNSHAPE
			| ArabicShaping.LAMALEF_RESIZE | ArabicShaping.TEXT_DIRECTION_LOGICAL);
	private static final char RIGHT_TO_LEFT_MARK = '\u200F';

	/** the text with its Arabic letters joined */
	public static String reshape(String text) {
		return shape(SHAPE, text);
	}

	/** the plain letters of joined text: unReshape(reshape(s)) equals s */
	public static String unReshape(String text) {
		return shape(UNSHAPE, text);
	}

	/** whether the text holds Arabic, and the text joined */
	public static ArabicCheck reshapeM(String text) {
		String plain = unReshape(text);
		return new ArabicCheck(hasArabic(plain), reshape(plain), -1);
	}

	/** joined text that shows right to left when it holds Arabic mixed with other letters */
	public static String solveArabMix(ArabicCheck check) {
		String joined = check.getConnectedArabic();
		return check.isArabic() ? RIGHT_TO_LEFT_MARK + joined : joined;
	}

	/** inserts a letter at the cursor of joined text; the cursor ends after it */
	public static ArabicCheck InsertLetterAt(String joined, int cursor, char letter) {
		String before = unReshape(joined.substring(0, cursor)) + letter;
		return edited(before, unReshape(joined.substring(cursor)));
	}

	/** deletes the letter before the cursor of joined text; the cursor ends where it stood */
	public static ArabicCheck BackSpaceAt(String joined, int cursor) {
		String before = unReshape(joined.substring(0, cursor));
		if (before.length() > 0)
			before = before.substring(0, before.length() - 1);
		return edited(before, unReshape(joined.substring(cursor)));
	}

	private static ArabicCheck edited(String before, String after) {
		String plain = before + after;
		return new ArabicCheck(hasArabic(plain), reshape(plain), reshape(before).length());
	}

	private static boolean hasArabic(String plain) {
		for (int i = 0; i < plain.length(); i++) {
			if (Character.UnicodeBlock.of(plain.charAt(i)) == Character.UnicodeBlock.ARABIC)
				return true;
		}
		return false;
	}

	private static String shape(ArabicShaping shaping, String text) {
		if (text == null)
			return "";
		try {
			return shaping.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
