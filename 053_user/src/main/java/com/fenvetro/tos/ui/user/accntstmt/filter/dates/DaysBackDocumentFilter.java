package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filter of the days-back field: it lets in only digits, and only while the number they make is
 * not above the maximum. An empty field is let through, so the user can clear it while typing.
 */
class DaysBackDocumentFilter extends DocumentFilter {

	private int maximumValue;

	DaysBackDocumentFilter(int maximumValue) {
		this.maximumValue = maximumValue;
	}

	void setMaximumValue(int maximumValue) {
		this.maximumValue = maximumValue;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
			throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		String current = fb.getDocument().getText(0, fb.getDocument().getLength());
		String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
		if (isAllowed(result)) {
			super.replace(fb, offset, length, text, attrs);
		}
	}

	private boolean isAllowed(String text) {
		if (text.isEmpty())
			return true;
		// More than nine digits could overflow an int and is above any period anyway.
		if (text.length() > 9)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return Integer.parseInt(text) <= maximumValue;
	}
}
