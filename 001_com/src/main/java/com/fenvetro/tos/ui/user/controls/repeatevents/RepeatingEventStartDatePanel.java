/*
 * Row that puts the localized "Start repeating on" label in front of a date control supplied by
 * the caller. The panel only lays the two out and keeps no reference to the control, so the caller
 * reads the date from its own instance.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.DateSpinnerControl;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple date start configuration panel.
 */
public class RepeatingEventStartDatePanel extends JPanel {
    private static final String TEXT =
            LocalizerHook.getString_u("userbase.alert.dialog.time.options.RepeatingEventStartDatePanel.Text", "Start repeating on");

    public RepeatingEventStartDatePanel(DateSpinnerControl dateControl) {
        super(new OneLineFlowLayout());
        add(UIName.set(new JLabel(TEXT), "RepeatingEventStartDatePanel.1"));
        add(dateControl);
    }
}
