/*
 * Ties a checkbox and a deliverables combo box to the selection state of a shared MixedOCFilter.
 * Choosing a combo item checks the box and stores the item in the filter. Toggling the box sets
 * the all-deliverables flag to the opposite of the box, and when the box is checked it re-stores
 * the current combo item. Either path then notifies the registered action listeners.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractFilterControl;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class DeliverablesFilterControl extends AbstractFilterControl {
    private final MixedOCFilter dataFilter;
    private JComboBox<DeliverablesItem> deliverablesComboBox;

    public DeliverablesFilterControl(ActionListener deliverablesChangedListener, MixedOCFilter dataFilter) {
        super(TITLE);
        this.dataFilter = dataFilter;
        createContent();
        createInternalListeners();
        addActionListener(deliverablesChangedListener);
    }

    private void createInternalListeners() {
        deliverablesComboBox.addItemListener(e -> {
            // Picking an item turns the filter on. If the box was unchecked, this also runs the
            // checkbox listener below, which sends its own notification.
            checkbox.setSelected(true);
            DeliverablesItem newDeliverables = (DeliverablesItem) deliverablesComboBox.getSelectedItem();
            // Reference comparison is enough for enum constants, and it keeps re-selecting the
            // same item from notifying.
            if (newDeliverables != dataFilter.getSelectedDeliverables()) {
                dataFilter.setSelectedDeliverables(newDeliverables);
                fireActionListeners();
            }
        });
        checkbox.addItemListener(e -> {
            boolean allSelectedNow = checkbox.isSelected();
            dataFilter.setAllDeliverables(!allSelectedNow);
            if (allSelectedNow) {
                DeliverablesItem newDeliverables = (DeliverablesItem) deliverablesComboBox.getSelectedItem();
                dataFilter.setSelectedDeliverables(newDeliverables);
            }
            fireActionListeners();
        });
    }

    @Override
    public void reset() {
        // The combo goes back to its first item and the box is unchecked before super.reset. The
        // all-deliverables flag is forced to true last, so the filter ends up unrestricted
        // whatever the listeners did.
        getComboBox().setSelectedIndex(0);
        getCheckbox().setSelected(false);
        super.reset();
        dataFilter.setAllDeliverables(true);
    }

    @Override
    protected void createControls() {
        deliverablesComboBox = UIName
                .set(new JComboBox<>(DeliverablesItem.values()), "DeliverablesFilterControl.1");
    }

    private static final String TITLE = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.DeliverablesFilterControl.Title", "Deliverables:");

    @Override
    protected void initControls() {
        deliverablesComboBox.setSelectedItem(dataFilter.getSelectedDeliverables());
    }

    @Override
    protected void initCheckbox() {
        // A checked box means the filter is limited to the chosen deliverables.
        checkbox.setSelected(!dataFilter.isAllDeliverables());
    }

    public JComboBox<DeliverablesItem> getComboBox() {
        return deliverablesComboBox;
    }
}
