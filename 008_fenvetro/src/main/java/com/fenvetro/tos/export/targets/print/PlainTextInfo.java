/*
 * Document item that holds one plain-text block as a DataElement seeded with the given text.
 */
package com.fenvetro.tos.export.targets.print;

final class PlainTextInfo implements Info {
	private final DataElement data;

	PlainTextInfo(String text) {
		data = new DataElement();
		data.addText(text);
	}

	public DataElement getData() {
		return data;
	}
}
