/*
 * A right-click action that offers a grid builder for placing price levels onto the chart grid. It
 * collects stock prices from the context's position headers and price slices. Choosing a cell
 * grows the allocator's grid and assigns those prices to that cell. executeAction shows the
 * builder in a popup at the mouse, and createActionMenu embeds it in a submenu; both do nothing
 * when there are no usable prices.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LazyConfigurableContainer;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.util.GridBuilderPanel;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * RMC submenu to display "drop down" grid builder for assigning
 * the active price slices to charts.
 */

public class PriceSlicesActionItem extends AbstractActionItem {

	private final GridPanelAllocator allocator;

	public PriceSlicesActionItem(GridPanelAllocator allocator) {
		super(SLICES_TO_CHARTS);
		this.allocator = allocator;
	}

	/**
	 * Needs a mouse event to place the popup. It returns without showing anything when there is no
	 * event or no usable prices.
	 */
	public void executeAction(ActionContext action_context) {
		MouseEvent me = action_context.getMouseEvent();
		if (me == null) {
			return;
		}

		GridBuilderPanel grid_builder = createGridBuilderPanel(action_context);
		if (grid_builder == null) {
			return;
		}

		JPopupMenu popup = UIName.set(new JPopupMenu(), "PriceSlicesActionItem.2");
		popup.add(grid_builder);
		popup.show((Component)me.getSource(), me.getX(), me.getY());
	}

	/**
	 * This static constant is set when the class loads, before the constructor passes it to super.
	 */
	private static final String SLICES_TO_CHARTS = LocalizerHook.getString_u(
		"userbase.techchart.PriceSlicesActionItem.SlicesToCharts",
		"Slices to charts"
	);

	/**
	 * Returns null rather than an empty submenu when no entity has a price.
	 */
	public JMenuItem createActionMenu(ActionContext action_context) {
		GridBuilderPanel grid_builder = createGridBuilderPanel(action_context);
		if (grid_builder == null) {
			return null;
		}

		JMenu popup = UIName.set(new JMenu(name), "PriceSlicesActionItem.1");
		popup.add(grid_builder);
		return popup;
	}

	private GridBuilderPanel createGridBuilderPanel(ActionContext action_context) {
		List<Double> prices = new ArrayList<>();
		String symbol = null;
		// Prices from position headers come first, then those from slices, and duplicates are
		// kept. NaN prices are skipped. The symbol is taken from the first entity that has a
		// price. Later symbols are only checked by the case-insensitive assert, and only when
		// assertions are enabled.
		for (PositionHeaderEntity e : action_context.getPositionHeaderEntities()) {
			if (Double.isNaN(e.getStockPrice())) {
				continue;
			}
			prices.add(e.getStockPrice());
			if (symbol == null) {
				symbol = e.getSymbol();
			} else {
				assert symbol.equalsIgnoreCase(e.getSymbol()) :
					"Active slices belong to position entities for different symbols (" + symbol + " and " + e.getSymbol() + ")";
			}
		}
		for (PriceSliceEntity e : action_context.getPriceSliceEntities()) {
			if (Double.isNaN(e.getStockPrice())) {
				continue;
			}
			prices.add(e.getStockPrice());
			if (symbol == null) {
				symbol = e.getSymbol();
			} else {
				assert symbol.equalsIgnoreCase(e.getSymbol()) :
					"Active slices belong to position entities for different symbols (" + symbol + " and " + e.getSymbol() + ")";
			}
		}
		// Null when there are no entities or every price is NaN.
		if (prices.isEmpty()) {
			return null;
		}
		final String s = symbol;
		GridBuilderPanel grid_builder = GridBuilderPanel.createGridBuilder();
		// The builder is bounded by the allocator's current row and column counts.
		grid_builder.setBorderRowColumn(allocator.getRowCount(), allocator.getColumnCount());
		grid_builder.setListener(new GridBuilderPanel.Listener() {
			public void cellSelected(int row_count, int column_count) {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				// A tab not shown yet loads its grid when first shown, replacing the cells set here,
				// so its delayed load runs first.
				((LazyConfigurableContainer) ConfigurationPoint.KEY.getValue(allocator.getContextDescriptor())).performAllDelayed();

				// "Translate" the coordinates from dropped out panel to the structure of GridPanelAllocator in the target window
				allocator.expandGrid(row_count, column_count);
				// Turns the 1-based cell into a 0-based linear index, using the column count read
				// after expandGrid. With 3 columns, row 2 and column 3 give 1*3 + 3 - 1 = 5.
				allocator.setPriceLevels((row_count - 1) * allocator.getColumnCount() + column_count - 1, s, prices);
				Util.toFront(allocator.getGridContent());
			}
		});
		return grid_builder;
	}
}
