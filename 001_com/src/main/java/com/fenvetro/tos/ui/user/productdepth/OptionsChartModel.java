/*
 * Connects the option-chart controls to chart listeners and answers what those listeners read.
 * Changes to the options, strike-quantity, expiration, upper-value and lower-value controls become
 * EventType notifications sent to every listener in the inherited listener list. Listeners then
 * read the current selections through the getters here: parameters, selected series, strike
 * quantity, view mode and option type. Series colors come from a shared PaletteColorDispenser,
 * whose palette is replaced whenever the palette property fires on the context.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

class OptionsChartModel extends AbstractOptionsChartModel
	implements PropertyListener, ItemListener
{
	private final ContextDescriptor cd;

	private final OptionsChartControls controls;
	private final boolean hasLowerParameter;

	private final PaletteColorDispenser ocs;

	OptionsChartModel(ContextDescriptor cd, OptionsChartControls controls, boolean hasLowerParameter,
		PaletteColorDispenser ocs)
	{
		this.cd = cd;
		this.controls = controls;
		this.hasLowerParameter = hasLowerParameter;
		this.ocs = ocs;

		// Registering for the palette key is what lets propertyFired push a new palette into the
		// dispenser.
		cd.addListener(PaletteUtils.PALETTE_KEY, this);

		controls.getOptionsControl().addItemListener(this);
		controls.getStrikeQuantityControl().addItemListener(this);
		controls.getExpirationControl().addListener(new CheckColorComboBoxAdapter() {
			public void dataChanged() {
				update(EventType.SERIES_SELECTION);
			}
		});
		controls.getUpperValueControl().addItemListener(this);
		// The lower control is wired only when the chart has a lower parameter. Without one,
		// getLowerParameter returns null and never reads that control.
		if (hasLowerParameter)
			controls.getLowerValueControl().addItemListener(this);
	}

	FullQuoteColumn getUpperParameter() {
		Object item = controls.getUpperValueControl().getSelectedItem();
		// Yields null when the selection is not a ConfiguredEntityColumn, for example when nothing
		// is selected. Otherwise the column is cast to FullQuoteColumn.
		return item instanceof ConfiguredEntityColumn ? (FullQuoteColumn)((ConfiguredEntityColumn)item).column : null;
	}

	FullQuoteColumn getLowerParameter() {
		if (!hasLowerParameter)
			return null;
		Object item = controls.getLowerValueControl().getSelectedItem();
		return item instanceof ConfiguredEntityColumn ? (FullQuoteColumn)((ConfiguredEntityColumn)item).column : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	List<Object> getSelectedSeries() {
		return controls.getExpirationControl().getSelectedItems();
	}

	@Override
	int getSelectedItemCount() {
		return controls.getExpirationControl().getSelectedItemCount();
	}

	Color getColor(OptionSeriesWrapper wrapper) {
		return ocs.getColor(wrapper);
	}

	int getColorIndex(OptionSeriesWrapper wrapper) {
		return ocs.getColorIndex(wrapper);
	}

	int getStrikeQuantity() {
		return controls.getStrikeQuantity();
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == controls.getOptionsControl()) {
			// A combo box switch fires DESELECTED for the old item and then SELECTED for the new
			// one. Reacting only to SELECTED sends a single VIEW_MODE event per switch.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				update(EventType.VIEW_MODE);
			}
		} else if (source == controls.getStrikeQuantityControl()) {
			String item = (String)controls.getStrikeQuantityControl().getSelectedItem();
			// A DESELECTED event with a null selection means the selection was cleared and no
			// SELECTED event will follow, so it must notify here.
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				if (item == null)
					update(EventType.STRIKE_QTY);
			} else if (e.getStateChange() == ItemEvent.SELECTED) {
				update(EventType.STRIKE_QTY);
			}
		} else if (source == controls.getUpperValueControl()) {
			update(EventType.UPPER_VALUE);
		} else if (source == controls.getLowerValueControl()) {
			update(EventType.LOWER_VALUE);
		}
	}

	private void update(EventType event) {
		for (Listener listener : listenerList) {
			listener.update(event);
		}
	}

	/**
	 * Maps the options index to a layout. Index 0 gives QUADRO with a lower parameter and H_PAIR
	 * without one. Indexes 1 and 2 give V_PAIR or SINGLE. Index 3 and any other value give SINGLE.
	 * For example, index 2 without a lower parameter gives SINGLE.
	 */
	ViewMode getViewMode() {
		int index = controls.getOptionsControl().getSelectedIndex();
		switch (index) {
			case 0:
				return hasLowerParameter ? ViewMode.QUADRO : ViewMode.H_PAIR;
			case 1:
			case 2:
				return hasLowerParameter ? ViewMode.V_PAIR : ViewMode.SINGLE;
			case 3:
			default:
				return ViewMode.SINGLE;
		}
	}

	OptionType getOptionsType() {
		return OptionType.find(controls.getOptionsControl().getSelectedIndex());
	}

	@SuppressWarnings("unchecked")
	public void propertyFired(PropertyKey<?> key) {
		if (key == PaletteUtils.PALETTE_KEY) {
			// The palette is resolved from the context's current palette value together with the
			// controls.
			Color[] palette = PaletteUtils.getPalette(controls, PaletteUtils.PALETTE_KEY.getValue(cd));
			ocs.setPalette(palette);
		}
	}
}
