/*
 * Turns ScanFiltersModel events into changes of the filter panel UI, and provides button actions
 * that add stock, option or fundamental filters to the model. For each filter model added, a new
 * FilterProcessorPanel is created and its content is inserted at the model's index. Removals,
 * clearing and updates are passed on to the AbstractFiltersView helpers and to repaint.
 */
package com.fenvetro.tos.ui.user.scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

class ScanFiltersView extends AbstractFiltersView {

    private final ActionListener onAddStockClick;
    private final ActionListener onAddOptionClick;
    private final ActionListener onAddFundamClick;
    private final ScanFiltersModel model;

    ScanFiltersView(@NotNull ScanFiltersModel model) {
        this.model = model;
        this.onAddStockClick = e -> model.addStockFilter();
        this.onAddOptionClick = e -> model.addOptionFilter();
        this.onAddFundamClick = e -> model.addFundamentalFilter();
        // Replaces any listener the model had before, because the model keeps only one.
        model.addListener(new ModelListener());
    }

    public ScanFiltersModel getModel() {
        return model;
    }

    public int getUiComponentHeight(int index) {
        int height = 0;
        // Adds the heights of the components after index, leaving out index itself. For example,
        // heights 20, 30, 40 with index 0 give 70, and index -1 gives the full 90.
        for (int i = index + 1; i < getUiComponent().getComponentCount(); i++) {
            height += getUiComponent().getComponent(i).getHeight();
        }
        return height;
    }

    public ActionListener getOnAddStockClick() {
        return onAddStockClick;
    }

    public ActionListener getOnAddOptionClick() {
        return onAddOptionClick;
    }

    public ActionListener getOnAddFundamClick() {
        return onAddFundamClick;
    }

    private FilterProcessorPanel createPanel(FilterProcessorPanelModel model) {
        return new FilterProcessorPanel(model);
    }

    private class ModelListener implements AbstractFiltersModel.Listener {

        @Override
        public <E> void filterAdded(E filterModel, int index) {
            FilterProcessorPanel panel = createPanel((FilterProcessorPanelModel) filterModel);
            addFilterUI(panel.getContent(), index);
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
    }
}
