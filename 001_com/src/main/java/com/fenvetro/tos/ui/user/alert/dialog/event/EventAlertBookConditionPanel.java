/*
 * Builds a one-row panel holding a localized label followed by an offset combo box that edits the
 * given event alert model in the given context.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EventAlertBookConditionPanel extends JPanel {

    public EventAlertBookConditionPanel(ContextDescriptor cd, EventAlertModel alertModel) {
        super(new OneLineFlowLayout());
        add(UIName.set(new JLabel(OCCURS_IN + "  "), "EventAlertBookConditionPanel.2"));
        EventAlertOffsetComboBox combo = UIName.set(new EventAlertOffsetComboBox(cd, alertModel), "EventAlertBookConditionPanel.1");
        // The combo box is kept out of the focus cycle, so keyboard focus moves past it.
        combo.setFocusable(false);
        add(combo);
    }

    /**
     * Looked up once, when the class is initialized; the constructor appends two spaces to set the
     * label apart from the combo box.
     */
    private static final String OCCURS_IN = LocalizerHook.getString_u(
        "userbase.alert.dialog.event.EventAlertBookConditionPanel.OccursIn", "Occurs:"
    );
}
