/*
 * Wraps one AdditionalNotificationCheckBox in a bordered panel and passes both models straight
 * through to it.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * {@code AdditionalNotificationPanel} represents panel with {@link AdditionalNotificationCheckBox}
 */
public class AdditionalNotificationPanel extends JPanel {

    public AdditionalNotificationPanel(AlertOptionsModel alertOptionsModel, EventAlertModel eventAlertModel) {
        super(new BorderLayout());
        this.setBorder(new SeahorseEmptyBorder(0.8f));
        // BorderLayout.NORTH keeps the check box at its preferred height at the top rather than
        // stretching it over the whole panel.
        this.add(UIName.set(new AdditionalNotificationCheckBox(alertOptionsModel, eventAlertModel), AdditionalNotificationPanel.class.getSimpleName() + ".1"), BorderLayout.NORTH);
    }
}
