/*
 * Shows one type of personalized news as rows of a NewsNodeTable and turns a row selection into
 * two callbacks: one records the selection tagged with this panel's news type, the other shows the
 * item's details. Two panels can be linked as neighbours, so selecting a row in one clears the
 * other and at most one item is selected across the pair. As a SortingModelListener, the panel
 * mirrors the table's sort order in a field, and setViewState applies that mirrored mode from
 * another panel. Depending on hasOwnScrollBar, the table sits in a scroll pane with a progress
 * wrapper or is laid out directly with its header.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.tface.NewsNodeTable;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel showing news title list in TFace table.
 * The news are filtered by type (Symbol or Industry).
 */
public class PNewsListPanel extends CustomPanel implements SortingModelListener<NewsEntity> {
    private final ContextDescriptor cd;
    /**
     * A child of this panel's own child context; only the progress wrapper around the table uses
     * it.
     */
    private final ContextDescriptor statusCd;
    private final NewsNodeTable newsTable;
    private final Consumer<PersonalizedNewsEntity> showDetails;
    private final PersonalizedNewsType newsType;
    private final Consumer<PNewsListItemSelection> changeSelection;
    /**
     * True puts the table in its own scroll pane; false lays the header and the table straight
     * into this panel, for an outer container to scroll.
     */
    private final boolean hasOwnScrollBar;
    @Nullable
    private PNewsListPanel neighbourPanel;
    /**
     * Mirror of the table's sort order, kept current by sortingChanged and read by other panels'
     * setViewState.
     */
    private SortingMode sortingMode;

    public PNewsListPanel(ContextDescriptor parentCd,
                          Consumer<PersonalizedNewsEntity> showDetails,
                          String columns,
                          Consumer<PNewsListItemSelection> changeSelection,
                          boolean hasOwnScrollBar,
                          PersonalizedNewsType newsType) {
        super(new BorderLayout());
        this.cd = new ContextDescriptor(parentCd);
        this.statusCd = new ContextDescriptor(cd);
        this.showDetails = showDetails;
        this.newsType = newsType;
        this.changeSelection = changeSelection;
        this.hasOwnScrollBar = hasOwnScrollBar;
        // Starts as DESC and changes only when the table's sorting model reports a change.
        this.sortingMode = SortingMode.DESC;
        newsTable = createTable(columns);
        newsTable.getSortingModel().addSortingModelListener(this);
        setContent();
    }

    private void setContent() {
        if (hasOwnScrollBar) {
            add(createTablePanel(), BorderLayout.CENTER);
        } else {
            // Without a scroll pane the header is not placed automatically, so it is added above
            // the table by hand.
            add(newsTable.getTableHeader(), BorderLayout.NORTH);
            add(newsTable, BorderLayout.CENTER);
        }
    }

    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new RubberScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, newsTable));
        // Putting the header in the scroll pane's column header keeps it visible while the rows
        // scroll.
        scrollPane.setColumnHeaderView(newsTable.getTableHeader());
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        return tablePanel;
    }

    public void setNewsList(List<PersonalizedNewsEntity> newsList) {
        // Each element is widened to NewsEntity for the table; the selection listener later casts
        // it back, which holds because only PersonalizedNewsEntity items come in through here.
        newsTable.setNewsEntities(newsList.stream().map(e -> (NewsEntity) e).collect(Collectors.toList()));
    }

    private NewsNodeTable createTable(String columns) {
        NewsNodeTable table = UIName.set(new NewsNodeTable(cd, columns), "PersonalizedNewsListPanel.1");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener also fires when the selection is cleared; empty selections are ignored,
        // which also keeps the neighbour's clearSelection from triggering callbacks there.
        table.getSelectionModel().addListSelectionListener(e -> {
            List<NewsEntity> selectedEntities = table.getSelectedEntities();
            if (!selectedEntities.isEmpty()) {
                if (neighbourPanel != null) {
                    neighbourPanel.newsTable.clearSelection();
                }
                // Single selection mode makes the first element the only one.
                PersonalizedNewsEntity selectedEntity = (PersonalizedNewsEntity) selectedEntities.get(0);
                changeSelection.accept(new PNewsListItemSelection(selectedEntity, newsType));
                showDetails.accept(selectedEntity);
            }
        });
        return table;
    }

    public void changeSelection(PersonalizedNewsEntity newsEntity) {
        // A negative row means the entity is not in this table, and the call does nothing;
        // selecting a found row triggers the selection listener and so both callbacks.
        int row = newsTable.getModel().findRow(entity -> entity.equals(newsEntity));
        if (row >= 0) {
            newsTable.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    public void initializeSelection() {
        // Selects the first row only when nothing is selected and the table has rows; an empty
        // table is left alone.
        if (newsTable.getSelectionModel().isSelectionEmpty() && newsTable.getRowCount() > 0) {
            newsTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    void setNeighbourPanel(@Nullable PNewsListPanel newsListPanel) {
        this.neighbourPanel = newsListPanel;
    }

    public boolean isEmpty() {
        return newsTable.getRowCount() == 0;
    }

    private void setSortingMode(SortingMode mode) {
        // A null mode or an unchanged mode is skipped, so the table is not sorted again
        // needlessly.
        if (mode != null && newsTable.getSortingModel().getSorting() != mode) {
            newsTable.setTimeSortingMode(mode);
        }
    }

    public boolean isSelectionEmpty() {
        return newsTable.getSelectionModel().isSelectionEmpty();
    }

    /**
     * Set visual state defined in other {@code PNewsListPanel}.
     * @param panel other view panel. If null, the state is left unchanged.
     */
    public void setViewState(PNewsListPanel panel) {
        if (panel != null) {
            setSortingMode(panel.sortingMode);
        }
    }

    @Override
    public void sortingChanged(SortingModel<NewsEntity> model) {
        // Records the model's current sorting; PNewsListsPanel.copyPanelViewState also calls this
        // directly to seed a copy.
        sortingMode = model.getSorting();
    }

    public SortingModel<NewsEntity> getSortingModel() {
        return newsTable.getSortingModel();
    }
}
