/*
 * Shows the category customization panel in its own modal Swing dialog with Restore, Save and
 * Cancel buttons. Each save sends the edited group to the phases-scores agent together with the
 * group that was passed in. Cancel, or closing the window, disposes of the dialog without saving.
 * The Restore button follows the inner panel's changed flag.
 */
package com.fenvetro.tos.ui.user.phasescores.categoryedit;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class StandaloneCategoryCustomizationPanel extends DialogContentPane {

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);
    /**
     * Only the height is fixed; the width is left unset (null).
     */
    private static final float HEIGHT = 36.6f;

    private final PhaseScoresAgent agent;
    private final PhaseScoresSecondLevelGroup secondLevelGroup;

    private CategoryCustomizationPanel categoryCustomizationPanel;
    private JButton restoreButton;

    private StandaloneCategoryCustomizationPanel(PhaseScoresAgent agent,
        PhaseScoresSecondLevelGroup secondLevelGroup, Runnable closeListener)
    {
        this.agent = agent;
        this.secondLevelGroup = secondLevelGroup;
        setColorSchemeGetter(BACKGROUND_GETTER);
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, HEIGHT));
        // restoreButton and categoryCustomizationPanel are used by the listeners registered below,
        // so both must be set by the time createContent() returns.
        createContent();
        getCancelButton().addActionListener(e -> closeListener.run());
        getOkButton().addActionListener(e -> {
            // Saving calls the agent through the result consumer before the dialog is disposed.
            categoryCustomizationPanel.save();
            closeListener.run();
        });
        restoreButton.addActionListener(e -> categoryCustomizationPanel.restore());
        // Restore starts disabled because the working copy matches the original at first.
        setRestoreButtonEnabled(false);
    }

    @Override
    public JPanel createContentPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(FormConst.createContainerGapBorder());
        categoryCustomizationPanel = new CategoryCustomizationPanel(secondLevelGroup, this::setRestoreButtonEnabled,
            updatedSecondLevelGroup -> agent.editSecondLevelGroup(secondLevelGroup, updatedSecondLevelGroup));
        content.add(categoryCustomizationPanel, BorderLayout.CENTER);
        return content;
    }

    private void setRestoreButtonEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        panel.add(restoreButton = new JButton(Buttons.RESTORE));
    }

    @Override
    protected JButton createOkButton() {
        JButton okButton = super.createOkButton();
        // Uses the default OK button but changes its label to Save, since pressing it stores the
        // changes through the agent.
        okButton.setText(Buttons.SAVE);
        return okButton;
    }

    private String getDialogTitle() {
        // Reads the inner panel, so it can only be called after the constructor has run
        // createContent().
        return categoryCustomizationPanel.getTitle();
    }

    public static void showInDialog(Frame owner, PhaseScoresAgent agent, PhaseScoresSecondLevelGroup group) {
        // A modal dialog owned by the given frame. dispose is passed as the close action, so Save
        // and Cancel both release the window.
        JDialog dialog = new JDialog(owner, true);
        StandaloneCategoryCustomizationPanel content = new StandaloneCategoryCustomizationPanel(agent, group, dialog::dispose);
        dialog.setContentPane(content);
        // The title is read once, when the dialog opens.
        dialog.setTitle(content.getDialogTitle());
        Dialogs.addTopmostWindow(dialog);
        // Closing the window only disposes of it, so it acts like Cancel, and no save happens.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog is packed before it is placed, so that setLocationRelativeTo centers it on
        // the owner using its final size.
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(owner);
        Dialogs.showDialog(dialog);
    }

}
