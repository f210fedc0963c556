/*
 * Drop-down of alert offsets kept in step with the alert model both ways: a user choice is written
 * to the model, and an offset change in the model reselects the matching entry. Items are drawn
 * with their localized labels.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

public class EventAlertOffsetComboBox extends CustomComboBox<EventAlertOffset> {

    public EventAlertOffsetComboBox(ContextDescriptor cd, EventAlertModel alertModel) {
        super(new EventAlertOffsetComboBoxModel(cd, alertModel));

        setRenderer(new AlertOffsetRenderer());
        // Starts on the default offset before the listeners below are attached.
        setSelectedItem(EventAlertModel.DEFAULT_OFFSET);
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(11f, null));

        addActionListener(e -> alertModel.setOffset((EventAlertOffset) getSelectedItem()));
        alertModel.addAndFireOffsetChangeListener(() -> setSelectedItem(alertModel.getOffset()));
    }

    private static class AlertOffsetRenderer extends SeahorseComboBoxRenderer<EventAlertOffset> {
        @Override
        public void setValue(EventAlertOffset value) {
            setText(value.getGuiName());
        }
    }

}
