package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Table of news entities, one row each, with {@link NewsEntityColumn} columns. A click on a cell
 * runs the action the column names (showing the story), which the owner registers in the context.
 */
public class NewsNodeTable extends TosNodeTable<NewsEntity> {

    /**
     * Title and time. The time column is column 1, which the live news gadget relies on.
     */
    @NonNls
    private static final String DEFAULT_COLUMNS = "TITLE,TIME";
    @NonNls
    private static final String TIME_COLUMN = "TIME";

    private final ArrayEntityList<NewsEntity> entities;

    public NewsNodeTable(ContextDescriptor cd) {
        this(cd, DEFAULT_COLUMNS);
    }

    /**
     * @param columns comma-separated column names, e.g. "TIME,SYMBOL_NEWS,SYMBOL"
     */
    public NewsNodeTable(ContextDescriptor cd, @NonNls String columns) {
        this(cd, new ArrayEntityList<>(), columns);
    }

    private NewsNodeTable(ContextDescriptor cd, ArrayEntityList<NewsEntity> entities, String columns) {
        super(cd, ActionGroup.LOCAL, new TosNodeTableModel<>(cd, entities,
            TosColumnListFactory.createColumnList(NewsEntityColumn.getColumns(), columns)));
        this.entities = entities;
    }

    /**
     * Replaces the rows with the given entities.
     */
    public void setNewsEntities(List<NewsEntity> newsEntities) {
        entities.setEntities(newsEntities);
    }

    /**
     * Sorts the rows by time in the given direction.
     */
    public void setTimeSortingMode(SortingMode mode) {
        getSortingModel().setSorting(NewsEntityColumn.getColumns().get(TIME_COLUMN), mode);
    }
}
