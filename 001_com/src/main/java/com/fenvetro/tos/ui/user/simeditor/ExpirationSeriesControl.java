/*
 * A drop-down button for picking expiration series from a shared multi-selection model. Selection
 * changes refresh only the button text. Contents changes rebuild the popup menu, enable the button
 * only when the model has items, and refresh the text. The inner label builder turns the selection
 * into counts against the model's total.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;

import java.util.Collections;
import java.util.Set;

import javax.swing.JPopupMenu;

public class ExpirationSeriesControl extends FlatDropDownButton {
    private final MultiSelectionModel<ExpirationSeriesKey> selectionModel;
    private final LabelBuilder<ExpirationSeriesKey> labelBuilder = new ExpirationSeriesLabelBuilder();

    public ExpirationSeriesControl(MultiSelectionModel<ExpirationSeriesKey> selectionModel) {
        this.selectionModel = selectionModel;
        selectionModel.addSelectionChangeListener(this::updateText);
        selectionModel.addContentsChangeListener(this::modelUpdated);
    }

    public void modelUpdated() {
            // A new popup menu is built on each contents change, so its items follow the model's
            // current items; it is named ExpirationSeriesControl.1 through UIName.set before it is
            // installed.
            setPopupMenu((JPopupMenu) UIName.set(new MultiSelectionPopupMenu<>(selectionModel, labelBuilder, true),"ExpirationSeriesControl.1"));
        setEnabled(!selectionModel.isEmpty());
        updateText();
    }

    private void updateText() {
        setText(labelBuilder.getDescription(selectionModel));
    }

    /**
     * With 5 series in the model and 2 selected, getMultiple gives "2 Series From 5" from the
     * default OF_TOTAL text. A single selection takes the same path and gives "1 Series From 5".
     */
    private class ExpirationSeriesLabelBuilder extends DefaultLabelBuilder<ExpirationSeriesKey> {
        @Override
        public String getAll() {
            return String.format(ALL_SERIES, selectionModel.size());
        }

        @Override
        public String getNone() { return selectionModel.isEmpty() ? TITLE : NO_SELECTED_LABEL; }

        @Override
        public String getSingle(ExpirationSeriesKey selected) {
            return getMultiple(Collections.singleton(selected));
        }

        @Override
        public String getMultiple(Set<ExpirationSeriesKey> selected) {
            return String.format(OF_TOTAL, selected.size(), selectionModel.size());
        }

        @Override
        public String getLabel(ExpirationSeriesKey item) {
            return item.getSeriesText();
        }
    }

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.simeditor.ExpirationSeriesControl.Title", "Expiration Series");
    private static final String NO_SELECTED_LABEL = LocalizerHook.getString_u(
        "userbase.simeditor.ExpirationSeriesControl.NoSelectedLabel", "<no selected>");
    private static final String ALL_SERIES = LocalizerHook.getString_u(
        "userbase.simeditor.ExpirationSeriesControl.AllSeries", "All %d Series     ");
    private static final String OF_TOTAL = LocalizerHook.getString_u(
        "userbase.simeditor.ExpirationSeriesControl.OfTotal", "%1$d Series From %2$d");

}
