/*
 * Shows a DatapointEditorPanel for one datapoint record in a modal dialog with Save, Cancel and
 * Restore buttons. The editor's enable callback switches the Restore button on or off, and its
 * update callback passes the old and updated record to the agent's editDatapointRecord. Save tells
 * the editor to save and then runs the close listener. Cancel only runs the close listener, which
 * showInDialog binds to disposing the dialog.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Represents datapoint editor panel as standalone panel in a dialog.
 */
public class StandaloneDatapointEditorPanel extends DialogContentPane {
    private final PhaseScoresAgent agent;
    private final PhaseScoresDatapointRecord record;
    private DatapointEditorPanel datapointEditorPanel;
    private JButton restoreButton;

    public StandaloneDatapointEditorPanel(PhaseScoresAgent agent, PhaseScoresDatapointRecord record,
        Runnable closeListener)
    {
        this.agent = agent;
        this.record = record;
        createContent();
        getOkButton().addActionListener(e -> {
            datapointEditorPanel.save();
            closeListener.run();
        });
        getCancelButton().addActionListener(e -> closeListener.run());
        // Restore starts disabled until the editor's callback enables it.
        setRestoreButtonEnabled(false);
    }

    @Override
    protected Component createContentPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(FormConst.createContainerGapBorder());

        datapointEditorPanel = new DatapointEditorPanel(
            record,
            this::setRestoreButtonEnabled,
            updatedRecord -> agent.editDatapointRecord(record, updatedRecord)
        );
        content.add(datapointEditorPanel, BorderLayout.CENTER);

        return content;
    }

    private void setRestoreButtonEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    protected JButton createOkButton() {
        JButton okButton = super.createOkButton();
        okButton.setText(Buttons.SAVE);
        return okButton;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        restoreButton = new JButton(Buttons.RESTORE);
        // The editor panel reads this field at click time, so it must already exist when the
        // button is pressed.
        restoreButton.addActionListener(e -> datapointEditorPanel.restore());

        panel.add(restoreButton);
    }

    private String getDialogTitle() {
        return datapointEditorPanel.getTitle();
    }

    public static void showInDialog(Frame owner, PhaseScoresAgent agent, PhaseScoresDatapointRecord record) {
        JDialog dialog = new JDialog(owner, true);

        StandaloneDatapointEditorPanel content = new StandaloneDatapointEditorPanel(agent, record, dialog::dispose);
        dialog.setContentPane(content);
        // The title comes from the editor panel, which the constructor has already built.
        dialog.setTitle(content.getDialogTitle());
        Dialogs.addTopmostWindow(dialog);
        // Closing through the window frame disposes the dialog without saving, the same as Cancel.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Packing first gives the dialog its final size, so centering on the owner uses that size.
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(owner);
        Dialogs.showDialog(dialog);
    }
}
