/*
 * Shows a confirmation dialog that lists an old alert and a new alert in a two-row table and
 * reports whether the user chose to replace the old one. The static confirm builds an instance,
 * places its dialog relative to a given component, shows it, and reads the okPressed flag once
 * showDialog returns. The Replace button sets that flag before disposing the dialog, while Cancel
 * only disposes it, so the result stays false unless Replace was clicked.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.gui.widgets.table.RolloverTable;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AlertReplaceDialog {
    /**
     * Builds the whole dialog, including table, button row, listeners and final size, but does not
     * show it; confirm does that.
     */
    private AlertReplaceDialog(Frame parent, AlertData oldAlert, final AlertData newAlert) {
        dialog = (JDialog) UIName.set(new PreconfiguredDialog(parent, TITLE, true), "AlertReplaceDialog.4");
        // Fixed 2x2 model: column 0 holds the localized row labels and column 1 holds the alert
        // objects themselves, row 0 for the old alert and row 1 for the new one.
        AbstractTableModel tableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return 2;
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Object getValueAt(int row, int column) {
                // For example, getValueAt(1, 0) returns the NEW_ALERT label and getValueAt(0, 1)
                // returns oldAlert.
                if (column == 0)
                    return row == 0 ? OLD_ALERT : NEW_ALERT;
                else
                    return row == 0 ? oldAlert : newAlert;
            }
        };
        JTable table = (JTable) UIName.set(new RolloverTable(tableModel), "AlertReplaceDialog.1");
        // Caps the label column at 100 pixels so that most of the dialog width goes to the column
        // showing the alerts.
        table.getColumnModel().getColumn(0).setMaxWidth(COLUMN_WIDTH);
        table.setRowSelectionAllowed(false);
        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "AlertReplaceDialog.5");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gbc.insets.top = 5;
        gbc.insets.bottom = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // With gridwidth REMAINDER the table takes the whole first row.
        content.add(table, gbc);
        // The next row has two empty panels and then the two buttons, each one cell wide;
        // gridheight REMAINDER makes it the last row, and Cancel ends the row by resetting
        // gridwidth to REMAINDER.
        gbc.gridwidth = 1;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        content.add(UIName.set(new JPanel(), "AlertReplaceDialog.6"), gbc);
        content.add(UIName.set(new JPanel(), "AlertReplaceDialog.7"), gbc);
        content.add(replaceButton = UIName.set(new JButton(REPLACE_BUTTON), "AlertReplaceDialog.2"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(cancelButton = UIName.set(new JButton(CANCEL_BUTTON), "AlertReplaceDialog.3"), gbc);
        replaceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag must be set before dispose so that confirm reads true once the dialog
                // closes.
                okPressed = true;
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        Dialogs.addTopmostWindow(dialog);
        dialog.getContentPane().add(content);
        // Pack first to get the preferred height, then keep that height and force the width to
        // 600.
        dialog.pack();
        Dimension size = dialog.getSize();
        dialog.setSize(DIALOG_WIDTH, size.height);
    }

    private static final int COLUMN_WIDTH = 100;
    private static final int DIALOG_WIDTH = 600;

    private static final String TITLE = LocalizerHook.getString_u("userbase.alert.AlertReplaceDialog.Title",
        "Alert Replace Confirmation");
    private static final String OLD_ALERT = LocalizerHook.getString_u("userbase.alert.AlertReplaceDialog.OldAlert",
        "Old Alert:");
    private static final String NEW_ALERT = LocalizerHook.getString_u("userbase.alert.AlertReplaceDialog.NewAlert",
        "New Alert:");
    private static final String REPLACE_BUTTON = LocalizerHook.getString_u("userbase.alert.AlertReplaceDialog.ReplaceButton",
        "REPLACE");
    private static final String CANCEL_BUTTON = LocalizerHook.getString_u("userbase.alert.AlertReplaceDialog.CancelButton",
        "CANCEL");

    private JButton replaceButton;
    private JButton cancelButton;
    private boolean okPressed;
    private final JDialog dialog;

    /**
     * Returns true only when Replace was clicked; Cancel leaves okPressed at its default of false.
     */
    public static boolean confirm(Frame parent, Component relative, AlertData oldAlert, AlertData newAlert) {
        AlertReplaceDialog dialog = new AlertReplaceDialog(parent, oldAlert, newAlert);
        PopupHelperUtil.setLocation(relative, dialog.dialog);
        Dialogs.showDialog(dialog.dialog);
        return dialog.okPressed;
    }
}
