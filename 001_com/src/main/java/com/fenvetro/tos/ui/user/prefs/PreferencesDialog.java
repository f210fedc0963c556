/*
 * Builds and shows the user setup dialog, which hosts a PreferencesPanel with OK and Cancel
 * buttons. Cancel disposes the dialog. OK starts the panel's save, and the dialog then follows
 * that save through its ProgressStatusListener callbacks: it counts created requests and closes
 * once successes bring the count to zero. The OK button is enabled only while no save is running
 * and the validators report no errors. Disposing the dialog also detaches its context from the
 * parent context.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.ComboBoxMediator;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PreferencesDialog
    implements ProgressStatusListener, ActionListener
{
    private static final String PREFERENCES_DIALOG = LocalizerHook.getString_u("userbase.prefs.PreferencesDialog.PreferencesDialog", "Preferences dialog");
    private static final String TITLE = LocalizerHook.getString_u("userbase.prefs.PreferencesDialog.Title", "User Setup");

    private final JButton okButton;
    private final JButton cancelButton;
    private final PreconfiguredDialog dialog;
    private final PreferencesPanel prefPanel;
    private final JPanel leftButtonPanel;
    private final ContextDescriptor cd;

    /**
     * isSaving and hasErrors are the two inputs to the OK button state; inProgressRequests counts
     * requests still waiting for success since OK was last pressed.
     */
    private boolean isSaving;
    private int inProgressRequests;
    private boolean hasErrors;

    public PreferencesDialog(ContextDescriptor parentCd, Window owner, String currentTabName) {
        this(parentCd, owner, currentTabName, null);
    }

    public PreferencesDialog(ContextDescriptor parentCd, Window owner, String currentTabName,
                             String currentGeneralTabName)
    {
        cd = new ContextDescriptor(parentCd, PREFERENCES_DIALOG);
        String title = DetachedFrame.getTitle(cd , TITLE, false);
        dialog = UIName.set(new PreconfiguredDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE) {
            @Override
            public void dispose() {
                super.dispose();
                // Detaches only after the window itself is disposed, so the dialog's context ends
                // together with the window.
                PreferencesDialog.this.cd.detachFromParent();
            }
        }, "PreferencesDialog.1");

        PreferencesPanel.TabListener tabListener = new PreferencesPanel.TabListener() {
            @Override
            public void onTabChanged(BasePreferencesTab tab) {
                // Swaps in the left-side buttons of the newly selected tab; it reads
                // leftButtonPanel when called, and that field is assigned further down the
                // constructor.
                leftButtonPanel.removeAll();
                leftButtonPanel.add(tab.getLeftButtonPanel());
            }
        };

        prefPanel = UIName.set(new PreferencesPanel(cd, UserPassportProperty.lookup(cd), tabListener, this),
                "PreferencesDialog.2");

        ValidatorGroup validatorGroup = new ValidatorGroup(this::onErrorsOccured);
        prefPanel.subscribeValidators(validatorGroup);
        DefaultDialogContentPane contentPane = UIName.set(
                new DefaultDialogContentPane(prefPanel), "PreferencesDialog.3");
        okButton = contentPane.getOkButton();
        cancelButton = contentPane.getCancelButton();
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        leftButtonPanel = contentPane.getLeftButtonsPanel();

        dialog.setContentPane(contentPane);
        dialog.getRootPane().setDefaultButton(okButton);

        // Tab selection comes after leftButtonPanel is set, because a tab change fires the
        // listener above, which uses that panel.
        if (currentTabName != null)
            prefPanel.setCurrentTab(currentTabName);
        if (currentGeneralTabName != null)
            prefPanel.setCurrentGeneralTab(currentGeneralTabName);

        prefPanel.setProperties(UserProperties.KEY.getAll(cd),
                AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values());
        configureComboBoxes(prefPanel);
        dialog.pack();

        Dialogs.setLocationRelativeTo(dialog, owner);
        dialog.setResizable(false);
        Dialogs.showDialog(dialog);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            dialog.dispose();
        } else if (event.getSource() == okButton) {
            // Resets the count so that requests counted by an earlier save, one that ended without
            // closing the dialog, do not carry over.
            inProgressRequests = 0;
            prefPanel.save();
        }
    }

    @Override
    public void onRequestCreated() {
        inProgressRequests++;
    }

    @Override
    public void onProgressStatusChanged(boolean isSaving) {
        this.isSaving = isSaving;
        updateOkButtonEnabled();
    }

    @Override
    public void onSuccessChange() {
        inProgressRequests--;
        // With no request created, the first success brings the count to -1, which still closes
        // the dialog; with two requests, the first success leaves 1 and the second closes it.
        if (inProgressRequests <= 0) {
            dialog.dispose();
        }
    }

    private static void configureComboBoxes(Container container) {
        for (Component component : container.getComponents()) {
            // Depth-first walk over the whole component tree; the combo box test comes first, so a
            // combo box's own children are never visited, and non-editable boxes get nothing.
            if (component instanceof JComboBox) {
                JComboBox<?> box = (JComboBox<?>) component;
                if (box.isEditable()) {
                    new ComboBoxMediator(box);
                }
            } else if (component instanceof Container) {
                configureComboBoxes((Container) component);
            }
        }
    }

    private void updateOkButtonEnabled() {
        okButton.setEnabled(!isSaving && !hasErrors);
    }

    private void onErrorsOccured(Collection<String> errors) {
        // An empty error collection from the validator group counts as no errors.
        hasErrors = !errors.isEmpty();
        updateOkButtonEnabled();
    }
}
