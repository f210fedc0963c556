/*
 * Swing view for a ThinkScriptFiltersModel whose constructor registers an inner listener on the
 * model, replacing any set before, so model events add, remove or repaint panels here. The
 * add-button action calls addStudyFilter, and public script updates are forwarded to every filter.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.scanner.PublicScript;

import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

public class ThinkScriptFiltersView extends AbstractFiltersView {

    private final ActionListener onAddClick;

    private final ThinkScriptFiltersModel model;

    public ThinkScriptFiltersView(@NotNull ThinkScriptFiltersModel model) {
        this.model = model;
        this.onAddClick = e -> model.addStudyFilter();
        model.addListener(new ModelListener());
    }

    public ThinkScriptFiltersModel getModel() {
        return model;
    }

    public void updatePublicScriptIfNeeded(PublicScript publicScript){
        model.forEachFilter(filter -> filter.updatePublicScriptIfNeeded(publicScript));
    }

    public ActionListener getOnAddClick() {
        return onAddClick;
    }

    private class ModelListener implements ThinkScriptFiltersModel.FilterListener {
        @Override
        public <E> void filterAdded(E filterModel, int index) {
            ThinkScriptFilterPanel panel =
                new ThinkScriptFilterPanel((ThinkScriptFilterPanelModel)filterModel);
            addFilterUI(panel.getContent());
            getUiComponent().validate();
        }

        @Override
        public void filterRemoved(int index) {
            onRemove(index);
        }

        @Override
        public void allFiltersRemoved() {
            removeAllFiltersUI();
            // After every panel is removed, the border is cleared as well.
            getUiComponent().setBorder(null);
        }

        @Override
        public void filtersUpdated() {
            repaint();
        }

        @Override
        public void showFilterDenied() {
            StudyFilterPermissionChecker.showDeniedMessage(messageOwner());
        }
    }

}
