/*
 * Holds the text of one cell, column header or text block, built by appending pieces. It can also
 * hold a list of wrapped lines; until that list is set, the plain text counts as a single line.
 */
package com.fenvetro.tos.export.targets.print;

import java.util.Collections;
import java.util.List;

class DataElement {
	private String text = "";
	private List<String> multilineText;

	public void addText(String text) {
		this.text += text;
	}

	public String getText() {
		return text;
	}

	public List<String> getMultilineText() {
		if (multilineText == null)
			return Collections.singletonList(text);
		return multilineText;
	}

	public void setMultilineText(List<String> multilineText) {
		this.multilineText = multilineText;
	}

	public int getLineCount() {
		return multilineText != null ? multilineText.size() : 1;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + text + "]";
	}
}
