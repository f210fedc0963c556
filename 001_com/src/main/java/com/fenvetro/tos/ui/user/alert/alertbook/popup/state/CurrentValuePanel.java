package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Indicator row of the alert trigger popup: a "Current value:" label followed by the formatted
 * current value, which the state updates through {@link #setValue(String)}.
 */
public class CurrentValuePanel extends JPanel {

    private static final String CURRENT_VALUE = LocalizerHook.getString_u(
        "userbase.alert.alertbook.popup.state.CurrentValuePanel.CurrentValue", "Current value:");

    private final JLabel valueLabel;

    public CurrentValuePanel() {
        super(new OneLineFlowLayout());
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);
        add(UIName.set(new JLabel(CURRENT_VALUE + "  "), "CurrentValuePanel.1"));
        valueLabel = UIName.set(new JLabel(), "CurrentValuePanel.2");
        add(valueLabel);
    }

    /**
     * Shows the given text as the current value.
     */
    public void setValue(String value) {
        valueLabel.setText(value);
    }
}
