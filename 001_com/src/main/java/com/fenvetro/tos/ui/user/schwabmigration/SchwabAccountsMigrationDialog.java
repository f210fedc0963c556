/*
 * Shows the accounts-migrated notice as a confirm box built from global parameters. The box holds
 * an HTML label with the configured message and an optional link to more information, and nothing
 * is shown when that message is blank.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog with information about migrated accounts.
 */
public class SchwabAccountsMigrationDialog {

    private final Component parent;
    private static final float BORDER_INSET = 1f;
    private static final float INTEGRATION_PANEL_BOTTOM_GAP = 0.5f;
    /**
     * Fixes the text width at 300 pixels so long messages wrap instead of widening the dialog; the
     * message is inserted as is, so any HTML it contains is rendered.
     */
    private static final String HTML_TEMPLATE = "<html><body><div style=\"width:300px\">%s</div></body></html>";

    public SchwabAccountsMigrationDialog(Component parent) {
        this.parent = parent;
    }

    public void showAccountsMigrationDialog(GlobalParameters globalParameters) {
        if (StringUtils.isNotBlank(globalParameters.getSchwabAccountsMigrationMessage())) {
            // DEFAULT_OPTION asks JOptionPane for its single default button rather than a yes/no
            // pair.
            Dialogs.showConfirm(parent, createMessagePanel(globalParameters), Dialogs.CONFIRM_TITLE, JOptionPane.DEFAULT_OPTION);
        }
    }

    private JPanel createMessagePanel(GlobalParameters globalParameters) {
        JLabel label = new JLabel();
        label.setText(String.format(HTML_TEMPLATE, globalParameters.getSchwabAccountsMigrationMessage()));

        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(label, BorderLayout.NORTH);

        String infoUrl = globalParameters.getSchwabMigrationInfoUrl();
        if (StringUtils.isNotBlank(infoUrl)) {
            textPanel.add(new URLLinkLabel(infoUrl.startsWith("http") ? infoUrl : "https://" + infoUrl));
        }
        // The bottom gap is half the size of the other three insets.
        textPanel.setBorder(new SeahorseEmptyBorder(BORDER_INSET, BORDER_INSET, INTEGRATION_PANEL_BOTTOM_GAP, BORDER_INSET));
        return textPanel;
    }
}
