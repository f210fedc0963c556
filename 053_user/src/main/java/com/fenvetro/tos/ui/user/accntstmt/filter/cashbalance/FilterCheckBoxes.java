/*
 * Shows one checkbox for each item of a BalanceFilterModel and keeps that model's selection in
 * step with the checkbox states. Every checkbox change goes through stateChanged, which adds the
 * item to the model or removes it. setModel and reset only set the checkboxes, and those changes
 * reach the model by the same path.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilterCheckBoxes extends JPanel implements ChangeListener {
    private final List<FilterCheckBox> checkBoxes;
    private final BalanceFilterModel model;

    public FilterCheckBoxes(BalanceFilterModel model) {
        super(new SeahorseVerticalLineLayout(0.5f));

        this.model = model;

        // Each checkbox starts from its item's default state, not from the model's current
        // selection.
        List<FilterCheckBox> checkBoxes = new ArrayList<>(model.size());
        for (BalanceFilterItem item : model.getElements()) {
            FilterCheckBox checkBox = new FilterCheckBox(item);
            checkBox.addChangeListener(this);
            checkBoxes.add(checkBox);
            add(checkBox);
        }
        this.checkBoxes = Collections.unmodifiableList(checkBoxes);
    }

    public void setModel(MultiSelectionModel<BalanceFilterItem> model) {
        // Items the other model lacks get unchecked, so the result mirrors that model exactly for
        // the items shown here.
        checkBoxes.forEach(checkBox -> checkBox.setSelected(model.isSelected(checkBox.item)));
    }

    public void reset() {
        checkBoxes.forEach(checkBox -> checkBox.setSelected(checkBox.item.getDefaultState()));
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The cast holds because this listener is only registered on FilterCheckBox instances.
        // Swing also fires ChangeEvents for rollover and press, so the model can receive repeated
        // add or remove calls for an unchanged state.
        FilterCheckBox checkBox = (FilterCheckBox) e.getSource();
        if (checkBox.isSelected())
            model.addSelectedItem(checkBox.item);
        else
            model.removeSelectedItem(checkBox.item);
    }

    static class FilterCheckBox extends JCheckBox {
        final BalanceFilterItem item;

        public FilterCheckBox(BalanceFilterItem item) {
            super(item.getDisplayName(), item.getDefaultState());
            this.item = item;
        }
    }
}
