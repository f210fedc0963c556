/*
 * Symbol selector for news alerts that ties the context's symbol and watchlist properties to
 * NewsAlertModel in both directions. Model listeners write the symbol and watchlist id into the
 * context descriptor, and propertyFired copies context changes back into the model. The news-for
 * scope decides whether the symbol field and watchlist button are enabled.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import org.apache.commons.lang3.StringUtils;

public class NewsAlertSymbolSelector extends SymbolSelector {

	private final NewsAlertModel alertModel;

	public NewsAlertSymbolSelector(ContextDescriptor cd, NewsAlertModel alertModel) {
		super(cd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, false, WatchListMenuMode.SIMPLE,
				InstrumentNamespace.REGULAR, false);
		this.alertModel = alertModel;
		cd.addListener(SymbolFilterProperty.WATCHLIST, this);
		alertModel.addAndFireSymbolChangeListener(() -> {
			// Skips the write when the context already holds the model's symbol, so an unchanged
			// value is not set again.
			if (!StringUtils.equals(SymbolProperty.KEY.getValue(this.cd), alertModel.getSymbol())) {
				SymbolProperty.KEY.setValue(this.cd, alertModel.getSymbol());
			}
		});
		alertModel.addAndFireWatchListChangeListener(() -> SymbolFilterProperty.WATCHLIST.setValue(this.cd,
				alertModel.getWatchListId()));
		alertModel.addAndFireNewsForListener( () -> {
			NewsForType newsForType = alertModel.getNewsForType();
			// ALL_SYMBOLS clears the symbol, sets watchlist id 0 and then disables both controls.
			// SYMBOL_OR_WATCHLIST only re-enables them and leaves the values as they are.
			switch (newsForType) {
				case ALL_SYMBOLS:
					SymbolProperty.KEY.setValue(this.cd, null);
					SymbolFilterProperty.WATCHLIST.setValue(this.cd, 0);
					getSymbolSelectorOnly().setEnabled(false);
					getWatchListButton().setEnabled(false);
					break;
				case SYMBOL_OR_WATCHLIST:
					getSymbolSelectorOnly().setEnabled(true);
					getWatchListButton().setEnabled(true);
					break;
			}
		});
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		super.propertyFired(key);
		// alertModel is checked for null because the field stays null until the constructor body
		// assigns it, after the super constructor has run.
		if (key == SymbolProperty.KEY && alertModel != null) {
			alertModel.setSymbol(getSymbol());
		} else if (key == SymbolFilterProperty.WATCHLIST && alertModel != null) {
			Integer watchListId = SymbolFilterProperty.WATCHLIST.getValue(cd);
			// A missing watchlist value is stored in the model as 0, the same id the ALL_SYMBOLS
			// branch writes.
			alertModel.setWatchListId(watchListId == null ? 0 : watchListId);
		}
	}

}
