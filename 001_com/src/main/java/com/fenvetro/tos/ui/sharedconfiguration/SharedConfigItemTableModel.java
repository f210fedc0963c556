/*
 * A table model that keeps the complete item list received from a SharedConfigAgent and shows the
 * subset its filter accepts, capped at MAX_ITEMS_DISPLAYED. Each result replaces the full copy and
 * rebuilds the visible rows, and the default sort is timestamp, newest first.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigAgent;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.ArrayList;
import java.util.List;

public class SharedConfigItemTableModel extends TosNodeTableModel<SharedConfigItem> implements SharedConfigListener<List<SharedConfigItem>> {
	private static final long serialVersionUID = -1654574303139611016L;
	/**
	 * Upper bound on visible rows; accepted items past this count are not shown.
	 */
	public static final int MAX_ITEMS_DISPLAYED = 10000;

	/**
	 * Unfiltered copy of the last result; entityList holds only the rows currently visible.
	 */
	private final List<SharedConfigItem> fullItemsList = new ArrayList<SharedConfigItem>();
	private final SharedConfigItemsFilter filter;

	public SharedConfigItemTableModel(ContextDescriptor cd, TosColumnList columnList,
		PropertyKey<BaseSharedConfigCentral> centralKey)
	{
		super(cd, new ArrayEntityList<SharedConfigItem>(), columnList);
		filter = new SharedConfigItemsFilter(cd);
		// The filter is reset before the agent is created, so the first result is filtered against
		// a defined default state.
		filter.reset();

		// The agent is created with this model as its listener; no reference to it is kept here.
		new SharedConfigAgent(cd, this, centralKey);

		// The sorting model may be absent, in which case no default sort is set.
		SortingModel<SharedConfigItem> sortingModel = getSortingModel();
		if (sortingModel != null) {

			String defaultSortingColumnName = SharedConfigItemColumn.Column.TIMESTAMP.name();
			sortingModel.setSorting(SharedConfigItemColumn.getColumns().get(defaultSortingColumnName), SortingMode.DESC);
		}
	}

	@Override
	public void onResultReceived(List<SharedConfigItem> items) {
		fullItemsList.clear();
		fullItemsList.addAll(items);
		update();
	}

	@Override
	public void onFailure(Throwable cause) {
	}

	public SharedConfigItemsFilter getFilter() {
		return filter;
	}

	/**
	 * Rebuilds entityList from fullItemsList in the received order, skipping items the filter
	 * rejects and stopping once the cap is reached. With 12000 accepted items, for example, only
	 * the first 10000 appear. Listeners are notified once, at the end.
	 */
	void update() {
		entityList.clear();
		for (SharedConfigItem item : fullItemsList) {
			if (!filter.accept(item))
			{
				continue;
			}
			entityList.add(item);
			if (entityList.size() >= MAX_ITEMS_DISPLAYED) {
				break;
			}
		}
		fireTableDataChanged();
	}
}
