/*
 * Wraps the datapoint editor in a secondary dialog with OK, Cancel and Restore buttons. The
 * editor's changed flag drives the restore button, OK asks the editor to save before closing, and
 * Cancel closes without handing anything to the result consumer. showInDialog builds the dialog,
 * passes its close method as the close listener and opens it over the invoker.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.ui.controls.panel.dialog.SecondaryDialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog.SecondaryDialog;
import com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog.SecondaryDialogFactory;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SecondaryDatapointEditorPanel extends SecondaryDialogContentPane {
    private final PhaseScoresDatapointRecord record;
    private final Consumer<PhaseScoresDatapointRecord> resultConsumer;

    private DatapointEditorPanel datapointEditorPanel;
    private JButton restoreButton;

    public SecondaryDatapointEditorPanel(PhaseScoresDatapointRecord record,
                                         Consumer<PhaseScoresDatapointRecord> resultConsumer,
                                         Runnable closeListener) {
        this.record = record;
        this.resultConsumer = resultConsumer;

        createContent();

        // Save runs before the close listener, so the result consumer is called while the dialog
        // is still open.
        getOkButton().addActionListener(e -> {
            datapointEditorPanel.save();
            closeListener.run();
        });
        getCancelButton().addActionListener(e -> closeListener.run());
        // Nothing is edited yet when the dialog opens, so there is nothing to restore; this needs
        // restoreButton, which only fillLeftButtonsPanel creates.
        setRestoreButtonEnabled(false);
    }

    @Override
    protected Component createContentPanel() {
        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(FormConst.createContainerGapBorderNoBottom());
        // The restore button's setter is the changed-flag consumer, so the button is enabled
        // exactly when the working record differs from its restore point.
        datapointEditorPanel = new DatapointEditorPanel(record, this::setRestoreButtonEnabled, resultConsumer);
        content.add(datapointEditorPanel, BorderLayout.CENTER);
        return content;
    }

    private void setRestoreButtonEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        restoreButton = new JButton(Buttons.RESTORE);
        // Restore reverts to the last save or the original record and reports the flag again,
        // which disables this button.
        restoreButton.addActionListener(e -> datapointEditorPanel.restore());
        panel.add(restoreButton);
    }

    @Override
    protected String getTitle() {
        return datapointEditorPanel.getTitle();
    }

    public static void showInDialog(Component invoker, PhaseScoresDatapointRecord record,
                                    Consumer<PhaseScoresDatapointRecord> resultConsumer) {
        // A new dialog per call; its close method serves as the close listener for both OK and
        // Cancel.
        final SecondaryDialog secondaryDialog = SecondaryDialogFactory.createSecondaryDialog();
        SecondaryDialogContentPane content = new SecondaryDatapointEditorPanel(record,
            resultConsumer, secondaryDialog::close);
        secondaryDialog.setContent(content);
        secondaryDialog.open(invoker);
    }
}
