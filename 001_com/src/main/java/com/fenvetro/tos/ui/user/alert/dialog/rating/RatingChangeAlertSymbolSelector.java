/*
 * Symbol and watchlist picker for rating-change alerts that mirrors its choice in the alert model.
 * Model changes are pushed into the context descriptor's symbol and watchlist properties, and
 * property events coming back through propertyFired are written into the model. The rating-for
 * type decides whether the controls can be used at all.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

public class RatingChangeAlertSymbolSelector extends SymbolSelector {
	private final RatingChangeAlertModel alertModel;

	public RatingChangeAlertSymbolSelector(ContextDescriptor cd, RatingChangeAlertModel alertModel) {
		super(cd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, false,
				WatchListMenuMode.SIMPLE, InstrumentNamespace.REGULAR, false);
		this.alertModel = alertModel;

		cd.addListener(SymbolFilterProperty.WATCHLIST, this);
		alertModel.addAndFireSymbolChangeListener(() -> SymbolProperty.KEY.setValue(this.cd, alertModel.getSymbol()));
		alertModel.addAndFireWatchListChangeListener(() -> SymbolFilterProperty.WATCHLIST.setValue(this.cd, alertModel
				.getWatchListId()));
		
		// For ALL_SYMBOLS the symbol is cleared to null and the watchlist to 0, and then both
		// controls are disabled. SYMBOL_OR_WATCHLIST only re-enables the controls and keeps
		// whatever was set.
		alertModel.addAndFireRatingChangeForListener(() -> {
			RatingChangeForType ratingForType = alertModel.getRatingChangeForType();
			switch (ratingForType) {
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
		// alertModel is still null while the superclass constructor runs, so events delivered
		// before that call returns are not copied into the model.
		if (key == SymbolProperty.KEY && alertModel != null) {
			alertModel.setSymbol(getSymbol());
		} else if (key == SymbolFilterProperty.WATCHLIST && alertModel != null) {
			Integer watchListId = SymbolFilterProperty.WATCHLIST.getValue(cd);
			// An unset watchlist property is stored as 0, the same value that ALL_SYMBOLS uses for
			// no watchlist.
			alertModel.setWatchListId(watchListId == null ? 0 : watchListId);
		}
	}
}
