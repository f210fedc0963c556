/*
 * Wraps the category customization panel in a secondary dialog with a Restore button and OK and
 * Cancel buttons. The edited group goes to the caller's consumer only when OK is pressed, and
 * Cancel closes without saving. The Restore button follows the inner panel's changed flag.
 */
package com.fenvetro.tos.ui.user.phasescores.categoryedit;

import com.fenvetro.tos.ui.controls.panel.dialog.SecondaryDialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog.SecondaryDialog;
import com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog.SecondaryDialogFactory;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SecondaryCategoryCustomizationPanel extends SecondaryDialogContentPane {

    private static final float HEIGHT = 36.7f;

    private final PhaseScoresSecondLevelGroup secondLevelGroup;
    private final Consumer<PhaseScoresSecondLevelGroup> resultConsumer;

    private CategoryCustomizationPanel categoryCustomizationPanel;
    private JButton restoreButton;

    private SecondaryCategoryCustomizationPanel(PhaseScoresSecondLevelGroup secondLevelGroup,
        Consumer<PhaseScoresSecondLevelGroup> resultConsumer, Runnable closeListener)
    {
        this.secondLevelGroup = secondLevelGroup;
        this.resultConsumer = resultConsumer;
        // Only the height is fixed; the width is left unset (null).
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, HEIGHT));
        // The OK, Cancel and Restore handlers below read categoryCustomizationPanel and
        // restoreButton, so both must be assigned by the time createContent() returns.
        createContent();
        getOkButton().addActionListener(e -> {
            // Saves before closing, so the consumer runs while the dialog is still open.
            categoryCustomizationPanel.save();
            closeListener.run();
        });
        getCancelButton().addActionListener(e -> closeListener.run());
        restoreButton.addActionListener(e -> categoryCustomizationPanel.restore());
        // Nothing has changed yet, so Restore starts disabled. After this, the inner panel's flag
        // alone controls it.
        setRestoreButtonEnabled(false);
    }


    @Override
    public JPanel createContentPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(FormConst.createContainerGapBorderNoBottom());
        // Uses secondLevelGroup, which the constructor sets before calling createContent().
        // Changes to the flag turn the Restore button on and off.
        categoryCustomizationPanel = new CategoryCustomizationPanel(secondLevelGroup, this::setRestoreButtonEnabled, resultConsumer);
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
    protected String getTitle() {
        // The title comes from the working copy held by the inner panel.
        return categoryCustomizationPanel.getTitle();
    }

    public static void showInDialog(Component invoker, PhaseScoresSecondLevelGroup secondLevelGroup,
        Consumer<PhaseScoresSecondLevelGroup> resultConsumer)
    {
        SecondaryDialog dialog = SecondaryDialogFactory.createSecondaryDialog();
        // The dialog's close method is passed as the close action, so pressing OK or Cancel closes
        // this same dialog.
        dialog.setContent(new SecondaryCategoryCustomizationPanel(secondLevelGroup, resultConsumer, dialog::close));
        dialog.open(invoker);
    }

}
