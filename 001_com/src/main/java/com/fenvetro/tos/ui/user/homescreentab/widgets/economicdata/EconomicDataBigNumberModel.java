package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Collections;
import java.util.List;

/**
 * Represents {@link BigNumberModel} for customizable big number that shows {@link SymbolProperty}
 * and its title
 */
class EconomicDataBigNumberModel extends BaseBigNumberModel<Object, String, String> {
	/**
	 * Every title and value lookup uses this single key, so the model always exposes exactly one
	 * entry.
	 */
	private static final Object KEY = new Object();

	private final ContextDescriptor cd;
	private final EconomicDataWidgetModel model;

	public EconomicDataBigNumberModel(ContextDescriptor cd, EconomicDataWidgetModel model) {
		this.cd = cd;
		this.model = model;

		// subscribe to symbol descriptor changes
		cd.addAndFireListener(SymbolProperty.KEY, key -> update());

		// subscribe to symbol value changes
		model.addListener(this::update);
	}

	/**
	 * Both the symbol listener and the model listener end up here, and each change refreshes both
	 * the title and the value.
	 */
	private void update() {
		fireTitleChanged(KEY);
		fireValueChanged(KEY);
	}

	@Override
	public List<Object> getKeys() {
		return Collections.singletonList(KEY);
	}

	@Override
	public String getTitle(Object key) {
		SymbolData symbolData = model.getSymbolData();
		// The title stays empty until series data has loaded.
		if (symbolData == null)
			return "";

		// Shows the description, then frequency and units, e.g. "Unemployment Rate (Monthly,
		// Percent)".
		return String.format("%s (%s, %s)",
			symbolData.getDescription(),
			symbolData.getFrequency(),
			symbolData.getUnits());
	}

	@Override
	public String getValue(Object key) {
		// just returns Symbol property value
		return SymbolProperty.KEY.getValue(cd);
	}

}
