/*
 * Shows a modal confirmation after an import action saves a shared item, naming the item's type
 * and the default name taken from that action. The inner content pane supplies the message and a
 * Rename button. The outer dialog relabels the OK button so it closes the dialog, and hides
 * Cancel. Pressing Rename closes this dialog and shows the action's rename dialog at the same
 * location.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportSharedItemAction;

import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.text.WordUtils;

public class SharedItemSavedDialog extends JDialog {

    public SharedItemSavedDialog(final OnImportSharedItemAction action) throws HeadlessException {
        // The content pane is built first because the OK and Cancel buttons are read from it and
        // adjusted below.
        MainPanel mainPanel = new MainPanel(action);
        SharedConfigType itemType = action.getItemType();

        JButton okButton = mainPanel.getOkButton();
        okButton.addActionListener(e -> dispose());
        okButton.setText(OkCancelPanel.OK);
        okButton.requestFocus();

        mainPanel.getCancelButton().setVisible(false);

        setContentPane(mainPanel);

        setModal(true);

        // WordUtils.capitalize upper-cases the first letter of each word. With the default
        // pattern, a type GUI name of watch list gives the title Shared Watch List Saved.
        String guiName = WordUtils.capitalize(itemType.getGuiName());
        setTitle(String.format(TITLE_PATTERN, guiName));
        pack();
        setResizable(false);
    }

    private class MainPanel extends DialogContentPane {

        private final OnImportSharedItemAction action;

        public MainPanel(OnImportSharedItemAction action) {
            // The action is stored before createContent runs, so any overridden hook that
            // createContent reaches can read it.
            this.action = action;
            createContent();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel contentPane = UIName.set(new JPanel(), "SharedItemSavedDialog.3");
            String itemName = action.getDefaultName();
            SharedConfigType itemType = action.getItemType();
            // The pattern uses positional arguments: the lower-cased type name comes first, then
            // the item name. For example: The watch list has been saved as 'My list'.
            String message = String.format(MESSAGE_PATTERN, itemType.getGuiName().toLowerCase(), itemName);
            JLabel messageLabel = UIName.set(new JLabel(message), "SharedItemSavedDialog.2");
            contentPane.add(messageLabel);
            contentPane.setBorder(FormConst.createContainerGapBorder());
            return contentPane;
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            // The rename dialog's content is set up when the button panel is filled, not when
            // Rename is pressed. The click handler reuses that same dialog.
            RenameItemDialog renameDialog = action.getRenameDialog();
            renameDialog.setDialogContent();
            final JDialog dialog = renameDialog.getDialog();
            JButton renameButton = UIName.set(new JButton(new AbstractAction(RENAME) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The panel's location is read before dispose, so the rename dialog can be
                    // placed there after this dialog closes.
                    Point location = MainPanel.this.getLocation();
                    SharedItemSavedDialog.this.dispose();
                    dialog.setLocation(location);
                    dialog.pack();
                    Dialogs.showDialog(dialog);
                }
            }), "SharedItemSavedDialog.1");
            panel.add(renameButton);
        }
    }

    private static final String TITLE_PATTERN = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedItemSavedDialog.TitlePattern", "Shared %s Saved");
    private static final String MESSAGE_PATTERN = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedItemSavedDialog.MessagePattern", "The %1$s has been saved as '%2$s'");
    private static final String RENAME = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedItemSavedDialog.Rename", "Rename");
}
