/*
 * Connects a PatternFiltersModel to the Swing filter list from AbstractFiltersView by registering
 * a listener in the constructor. The add action only asks the model. Rows appear when the model
 * reports filterAdded, and each row is a new PatternFilterPanel appended through addFilterUI.
 * Removal, clearing, refresh and permission denial are turned into the matching base-view calls or
 * the denial dialog.
 */
package com.fenvetro.tos.ui.user.scanner;

import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

public class PatternFiltersView extends AbstractFiltersView {
    private final ActionListener onAddClick;
    private final PatternFiltersModel model;

    public PatternFiltersView(@NotNull PatternFiltersModel model) {
        this.model = model;
        // A click never builds a row directly; the row appears only if the model adds a filter and
        // fires filterAdded.
        this.onAddClick = e -> model.addNewFilter();
        model.addListener(new ModelListener());
    }

    public PatternFiltersModel getModel() {
        return model;
    }

    public ActionListener getOnAddClick() {
        return onAddClick;
    }

    private class ModelListener implements PatternFiltersModel.FilterListener {
        @Override
        public <E> void filterAdded(E filterModel, int index) {
            // The cast relies on this model firing only PatternFilterPanelModel instances; the
            // index is not used when appending.
            PatternFilterPanel filterPanel = new PatternFilterPanel((PatternFilterPanelModel) filterModel);
            addFilterUI(filterPanel.getContent());
        }

        @Override
        public void filterRemoved(int index) {
            onRemove(index);
        }

        @Override
        public void allFiltersRemoved() {
            removeAllFiltersUI();
        }

        @Override
        public void filtersUpdated() {
            repaint();
        }

        @Override
        public void showFilterDenied() {
            PatternFilterPermissionChecker.showDeniedMessage(messageOwner());
        }
    }
}
