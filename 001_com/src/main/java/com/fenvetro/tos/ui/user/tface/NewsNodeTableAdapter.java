package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JScrollPane;

/**
 * Shows the news list of a {@link NewsReaderPanel} in a {@link NewsNodeTable}. Row indexes are
 * entity indexes. Listeners hear only about rows the user selects, not about selections made
 * through this adapter.
 */
class NewsNodeTableAdapter implements NewsListContainer<NewsEntity> {

    private final NewsNodeTable table;
    private final JScrollPane scrollPane;
    private final List<StackPanelSelectionListener> listeners = new ArrayList<>();
    /**
     * Set while this adapter changes the table, so those selection events are not passed on.
     */
    private boolean updating;

    NewsNodeTableAdapter(NewsNodeTable table) {
        this.table = table;
        scrollPane = UIName.set(new JScrollPane(table), "NewsNodeTableAdapter.1");
        table.getSelectionModel().addListSelectionListener(e -> {
            if (updating || e.getValueIsAdjusting()) {
                return;
            }
            NewsEntity entity = getEntity(table.getSelectedRow());
            if (entity != null) {
                for (StackPanelSelectionListener listener : listeners) {
                    listener.onItemSelect(entity);
                }
            }
        });
    }

    @Override
    public void setMessages(List<NewsEntity> messages) {
        updating = true;
        try {
            table.setNewsEntities(messages);
        } finally {
            updating = false;
        }
    }

    @Override
    public void addSelectionListener(StackPanelSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getEntitiesCount() {
        return table.getRowCount();
    }

    @Override
    public int getSelectedEntityIndex() {
        return table.getSelectedRow();
    }

    @Override
    public NewsEntity getEntity(int index) {
        return index >= 0 && index < table.getRowCount() ? table.getEntity(index) : null;
    }

    @Override
    public void setSelectedIndex(int index) {
        updating = true;
        try {
            if (index >= 0 && index < table.getRowCount()) {
                table.setRowSelectionInterval(index, index);
            } else {
                table.clearSelection();
            }
        } finally {
            updating = false;
        }
    }

    @Override
    public void clearSelection() {
        setSelectedIndex(-1);
    }

    @Override
    public void scrollToSelectedEntry() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    @Override
    public void onSymbolChanged() {
        setMessages(Collections.emptyList());
    }

    @Override
    public NewsEntity selectEntityByFilter(EntityFilter<NewsEntity> filter) {
        updating = true;
        try {
            return table.selectEntityByFilter(filter);
        } finally {
            updating = false;
        }
    }

    @Override
    public Container getComponent() {
        return scrollPane;
    }

    @Override
    public NewsEntity getEntityByCode(String code) {
        return selectEntityByFilter(entity -> Objects.equals(entity.getCode(), code));
    }
}
