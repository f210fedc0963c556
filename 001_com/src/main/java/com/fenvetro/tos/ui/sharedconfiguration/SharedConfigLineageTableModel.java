/*
 * Table model for shared config lineages. Each result from the central rebuilds one line per
 * visible item, grouped by lineage with the latest item as head, and then picks the rows to show.
 * onResultReceived fills fullItemsList through resetLines, prunes expansion state for lineages
 * that are gone, and calls update. update filters the lines, recomputes heads among the survivors,
 * and shows every head plus the lines of expanded lineages. Expansion state sits in a tracker
 * keyed by lineage id, shared by all lines of a lineage.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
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
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SharedConfigLineageTableModel 
		extends TosNodeTableModel<SharedConfigLineageLine> 
				implements SharedConfigTableFilterable, SharedConfigListener<List<SharedConfigItem>> {

    private static final long serialVersionUID = -1654574303139611016L;
    
    /**
     * Lines for every non-hidden item, before filtering; entityList holds only the visible subset.
     */
    private final List<SharedConfigLineageLine> fullItemsList = new ArrayList<>();
	private final SharedConfigLineageFilter filter;
	private final SharedConfigLineageLibrary lineages = new SharedConfigLineageLibrary();
	private final ShareConfigLineExpansionTracker expansionTracker = new ShareConfigLineExpansionTracker();
	
	public SharedConfigLineageTableModel(ContextDescriptor cd, TosColumnList columnList, 
			PropertyKey<BaseSharedConfigCentral> centralKey) {
		super(cd, new ArrayEntityList<>(), columnList);
		this.filter = new SharedConfigLineageFilter(cd);
		this.filter.reset();
		// This model is passed in as the listener, so results come in through onResultReceived and
		// onFailure.
		new SharedConfigAgent(cd, this, centralKey);
		
		SortingModel<SharedConfigLineageLine> sortingModel = getSortingModel();
		if (sortingModel != null) {
            String defaultSortingColumnName = SharedConfigLineageColumn.Column.TIMESTAMP.name();
			// The default sort shows the newest timestamps first.
			sortingModel.setSorting((EntityColumn) SharedConfigLineageColumn.getColumns().get(defaultSortingColumnName), SortingMode.DESC);
		}
	}

	@Override
	public void onResultReceived(List<SharedConfigItem> items) {
        // Cleared first because resetLines only appends.
        fullItemsList.clear();
        // Hidden items are dropped before grouping, so they become neither heads nor children.
        resetLines(items.stream().filter(m -> !m.isHidden()).collect(Collectors.toList()));
        Set<String> activeLineageIds = fullItemsList.stream()
                .map(SharedConfigLineageLine::getVersionKey).collect(Collectors.toSet());
        // Only lineage ids present in the new result keep their expansion entry.
        expansionTracker.retainActiveLineages(activeLineageIds);
		update();
	}

	@Override
	public void onFailure(Throwable cause) {
		// do nothing.
	}

	@Override
	public SharedConfigLineageFilter getFilter() {
		return this.filter;
	}

	/**
	 * Fills the list of actual configs to be displayed
	 */
	@Override
	public void update() {
		entityList.clear();
		
		List<SharedConfigLineageLine> filteredList = new ArrayList<>();
		for (SharedConfigLineageLine l : fullItemsList) {
			if (filter.accept(l))
				filteredList.add(l);
		}

		// Heads are recomputed on the filtered set, so a lineage whose latest version is filtered
		// out still shows a row. Example: versions at t=30, 20 and 10, with the filter rejecting
		// 30, make 20 the head with parent null, 10 its child, and hasChildrenToShow true.
		resetLineageHeads(filteredList);
		filteredList.forEach(ll -> {
			// Heads always show; other lines show only when their lineage is expanded.
			if (ll.isExpanded() || ll.isParentLine())
				entityList.add(ll);
		});
		fireTableDataChanged();
	}

	public List<SharedConfigItem> getAllItemsInLineage(SharedConfigItem item) {
		return lineages.getAllItemsForLineage(item);
	}

	public boolean lineageIsExpanded(String lineageId) {
		return expansionTracker.isLineageExpanded(lineageId);
	}

	public void setLineageExpanded(String lineageId, boolean expanded) {
		expansionTracker.setLineageExpanded(lineageId, expanded);
	}

	/**
	 * Expects fullItemsList to be empty already, since it only appends. Each lineage's latest item
	 * becomes a head, and the others become children of that head.
	 */
	protected void resetLines(List<SharedConfigItem> items) {
		lineages.clear();
		lineages.addAllItems(items);
		List<SharedConfigLineageLibrary.LineageKeeper> allLineages = lineages.getAllLineages();
		allLineages.forEach(lin -> {
			SharedConfigItem head = lin.getLatest();
			SharedConfigLineageLine headLine = new SharedConfigLineageLine(head, null, this);
			fullItemsList.add(headLine);
			List<SharedConfigItem> itemsInLineage = lin.getLineageList();
			itemsInLineage.forEach(it -> {
				// Compared with equals, so any item equal to the head is skipped rather than
				// listed twice.
				if (!it.equals(head)) {
					SharedConfigLineageLine lineageLine = new SharedConfigLineageLine(it, headLine, this);
					fullItemsList.add(lineageLine);
				}
			});
		});
	}

	/**
	 * Sorts the given list in place, then makes one pass: the first line of each run of equal
	 * lineage ids becomes the head, and the rest of the run point to it.
	 */
	private static void resetLineageHeads(List<SharedConfigLineageLine> linesToReset) {
		if (linesToReset.isEmpty())
			return;
		linesToReset.sort(COMPARE_BY_VERSION_KEY_AND_DATE);
		SharedConfigLineageLine linHead = linesToReset.get(0);
		linHead.setParentLine(null);
		linHead.setHasChildrenToShow(false);
		for (int i = 1; i < linesToReset.size(); i++) {
			if (linesToReset.get(i).getVersionKey().equals(linHead.getVersionKey())) {
				linesToReset.get(i).setParentLine(linHead);
				linHead.setHasChildrenToShow(true);
			} else {
				linHead = linesToReset.get(i);
                linHead.setParentLine(null);
				linHead.setHasChildrenToShow(false);
			}
		}
	}

	/**
	 * Orders by lineage id, then by negated timestamp, so within a lineage the newest comes first:
	 * timestamps 10 and 30 become -10 and -30, and 30 sorts ahead.
	 */
	private static final Comparator<SharedConfigLineageLine> COMPARE_BY_VERSION_KEY_AND_DATE = Comparator
			.comparing(SharedConfigLineageLine::getVersionKey)
			.thenComparingLong(o -> -o.getTimestamp());
}
