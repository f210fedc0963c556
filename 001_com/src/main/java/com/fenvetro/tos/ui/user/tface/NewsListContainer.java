package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.EntityFilter;

import java.awt.Container;
import java.util.List;

/**
 * List of news entities shown by {@link NewsReaderPanel}, either as a table or as a stack of
 * message controls. Indexes count entities in display order; -1 means no selection.
 */
public interface NewsListContainer<E> {

    void setMessages(List<E> messages);

    /**
     * The listener hears about entities the user selects.
     */
    void addSelectionListener(StackPanelSelectionListener listener);

    int getEntitiesCount();

    int getSelectedEntityIndex();

    /**
     * Returns null for an index out of range.
     */
    E getEntity(int index);

    void setSelectedIndex(int index);

    void clearSelection();

    void scrollToSelectedEntry();

    /**
     * Drops the shown entities, which belong to the previous symbol.
     */
    void onSymbolChanged();

    /**
     * Selects the first entity the filter accepts and returns it, or returns null and keeps the
     * selection when none matches.
     */
    E selectEntityByFilter(EntityFilter<E> filter);

    /**
     * The component to place in the panel.
     */
    Container getComponent();

    /**
     * Selects and returns the first entity with the given code, or null.
     */
    E getEntityByCode(String code);
}
