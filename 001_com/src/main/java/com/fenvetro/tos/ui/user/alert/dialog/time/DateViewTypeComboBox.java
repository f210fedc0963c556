/*
 * A combo box of every DateViewType, starting on TODAY, that follows the alert model. On each
 * model change it takes the alert's next start time and selects the type that time falls into.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;

public class DateViewTypeComboBox extends CustomComboBox<DateViewType> implements TimeAlertModel.ModelListener {
    private final ContextDescriptor cd;

    public DateViewTypeComboBox(ContextDescriptor cd, TimeAlertModel model) {
        super(DateViewType.values());
        setSelectedItem(DateViewType.TODAY);

        this.cd = cd;
        setRenderer(new Renderer());
        model.addModelListener(this);
    }

    @Override
    public DateViewType getSelectedItem() {
        // The items are only DateViewType constants, so the cast holds.
        return (DateViewType) super.getSelectedItem();
    }

    @Override
    public void modelChanged(AlertData alertData) {
        // Moving the alert to another day switches the selection between the three types.
        long time = TimeAlertHelper.getNextStartTime(cd, alertData);
        DateViewType type = DateViewType.getViewTypeByTime(cd, time);
        setSelectedItem(type);
    }

    private static class Renderer extends SeahorseComboBoxRenderer<DateViewType> {
        @Override
        public void setValue(DateViewType value) {
            // Shows the localized gui name instead of the constant name.
            setText(value.getGuiName());
        }
    }
}
