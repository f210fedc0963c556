/*
 * Per-view handle onto the shared MTCentral: it holds one news category and a selected flag, asks
 * the central to resubscribe when the category changes and to update highlighting when selection
 * changes, and passes the central's change notices on to one listener. While central is null those
 * calls are skipped and getFullQuotes returns an empty list.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.util.MTNewsCategory;

import java.util.Collections;
import java.util.List;

public class MTAgent extends BaseAgent<MTCentral> {
	private MTNewsCategory category;

	private MTListener listener;
	private boolean selected;

	public MTAgent(ContextDescriptor cd, MTNewsCategory category) {
		super(cd, MTCentral.KEY);
		this.category = category;
	}

	/**
	 * Only one listener may ever be set; it gets SYMBOLS at once so it loads the current list
	 * without waiting for the next update.
	 */
	public void setListener(MTListener listener) {
		if (this.listener != null) {
			throw new IllegalStateException("listener is not null already");
		}
		this.listener = listener;
		listener.fireDataChanged(MTListener.Cause.SYMBOLS);
	}

	public void setCategory(MTNewsCategory category) {
		// MTNewsCategory is an enum (it keys EnumMaps in MTCentral), so identity comparison is
		// enough and an unchanged category skips the resubscribe.
		if (this.category == category) {
			return;
		}
		this.category = category;
		if (central != null)
			central.resubscribeNow();
	}

	public MTNewsCategory getCategory() {
		return category;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		if (central != null) {
			central.updateHighLighting(category);
		}
	}

	public boolean needHighlightCounter(MTNewsCategory category) {
		return central != null && central.needHighlightCategory(category);
	}

	public List<FullQuoteEntity> getFullQuotes() {
		return central != null && category != null ? central.getFullQuotes(category) : Collections.<FullQuoteEntity>emptyList();
	}

	boolean isSelected() {
		return selected;
	}

	void fireDataChanged(MTListener.Cause cause) {
		if (listener != null)
			listener.fireDataChanged(cause);
	}
}
