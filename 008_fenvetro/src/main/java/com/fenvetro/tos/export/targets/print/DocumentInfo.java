/*
 * Keeps the document's tables and plain-text blocks in the order they were added. Each add method
 * creates the item, appends it and returns it so the caller can keep filling it.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.TableStyle;

import java.util.ArrayList;
import java.util.List;

final class DocumentInfo {
	private final List<Info> items = new ArrayList<Info>();

	public TableInfo addTable(TableStyle table_style, String title) {
		TableInfo t_info = new TableInfo(table_style, title);
		items.add(t_info);
		return t_info;
	}

	public PlainTextInfo addPlainText(String text) {
		PlainTextInfo info = new PlainTextInfo(text);
		items.add(info);
		return info;
	}

	public int getItemsCount() {
		return items.size();
	}

	public Info getInfo(int index) {
		return items.get(index);
	}
}
