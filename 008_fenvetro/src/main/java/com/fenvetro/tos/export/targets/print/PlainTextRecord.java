/*
 * Page record with a plain-text block's lines for rendering: the raw text when it has one line,
 * otherwise a read-only view of the wrapped lines.
 */
package com.fenvetro.tos.export.targets.print;

import java.util.Collections;
import java.util.List;

final class PlainTextRecord implements Record {
	private final List<String> text;

	PlainTextRecord(PlainTextInfo info) {
		this.text = info.getData().getLineCount() == 1 ?
				Collections.singletonList(info.getData().getText()) : Collections.unmodifiableList(info.getData().getMultilineText());
	}

	public List<String> getText() {
		return text;
	}
}
