/*
 * Stand-in for the outside library com.arab.lib (not available from any registry):
 * the result of ArabicReshape.reshapeM, InsertLetterAt and BackSpaceAt.
 */
package com.arab.lib;

public class ArabicCheck {
	private final boolean arabic;
	private final String connectedArabic;
	private final int cursorIndex;

	ArabicCheck(boolean arabic, String connectedArabic, int cursorIndex) {
		this.arabic = arabic;
		this.connectedArabic = connectedArabic;
		this.cursorIndex = cursorIndex;
	}

	/** whether the text holds an Arabic letter */
	public boolean isArabic() {
		return arabic;
	}

	/** the text with its Arabic letters joined */
	public String getConnectedArabic() {
		return connectedArabic;
	}

	/** where the cursor stands in the joined text after an insert or a delete */
	public int getCursorIndex() {
		return cursorIndex;
	}
}
