/*
 * A modal dialog edits classic pattern parameters on two tabs: a parameters panel and a
 * sensitivity panel, both seeded from the same initial parameters and both given this dialog as
 * their change listener. On each change, the parameters are rebuilt from both panels and compared
 * with the initial ones to decide whether Reset is enabled. Apply passes the rebuilt parameters to
 * the callback and then disposes the dialog. Cancel disposes without calling the callback. Reset
 * reloads both panels from the initial parameters.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.toschart.patterns.dialog.ClassicParametersPanel;
import com.fenvetro.toschart.patterns.dialog.PatternChangeListener;
import com.fenvetro.toschart.patterns.dialog.SensitivityPanel;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PatternSettingsDialog extends JDialog implements PatternChangeListener {
    private static final long serialVersionUID = 1L;

    private static final String PARAMETERS_TAB_LABEL =
        LocalizerHook.getString_u("userbase.scanner.PatternSettingsDialog.ParametersTabLabel", "Parameters");
    private static final String SENSITIVITY_TAB_LABEL =
        LocalizerHook.getString_u("userbase.scanner.PatternSettingsDialog.SensitivityTabLabel", "Sensitivity");

    private static final String TITLE =
        LocalizerHook.getString_u("userbase.scanner.PatternSettingsDialog.Title", "Scan Parameters");
    private static final String RESET_BUTTON = Buttons.RESET;
    private static final String CANCEL_BUTTON = Buttons.CANCEL;
    private static final String APPLY_BUTTON = Buttons.APPLY;

    private final ClassicParametersPanel parametersPanel;
    private final SensitivityPanel sensitivityPanel;
    /**
     * Kept as a field, unlike Apply and Cancel, because onChange toggles it. Field initializers
     * run right after the super call, so the button exists before either panel is built.
     */
    private final JButton resetButton =
        UIName.set(new JButton(RESET_BUTTON), "PatternSettingsDialog.1");
    private final Consumer<ClassicPatternParameters> applyCallback;
    private final ClassicPatternParameters initialParameters;

    public PatternSettingsDialog(
        Window owner,
        ClassicPatternParameters initialParameters,
        String popupMsgUrl,
        PatternsLafOwner lafOwner,
        Consumer<ClassicPatternParameters> applyCallback)
    {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // showing.
        super(owner, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        this.applyCallback = applyCallback;
        // Assigned before the panels are built. It is the baseline for both the Reset comparison
        // and the Reset action.
        this.initialParameters = initialParameters;
        this.parametersPanel = UIName.set(new ClassicParametersPanel(
            initialParameters,
            this,
            popupMsgUrl,
            lafOwner), "PatternSettingsDialog.2");
        this.sensitivityPanel = UIName.set(new SensitivityPanel(
            initialParameters,
            this,
            popupMsgUrl,
            lafOwner), "PatternSettingsDialog.3");

        init(owner, lafOwner);
    }

    @Override
    public void onChange() {
        ClassicPatternParameters selectedParameters = extractPatternParameters();
        // Enabled only when the current parameters differ from the initial ones by equals, so
        // editing a value back to its start disables Reset again.
        resetButton.setEnabled(!initialParameters.equals(selectedParameters));
    }

    private void init(Window owner, PatternsLafOwner lafOwner) {
        // Starts disabled because the panels open showing the initial parameters.
        resetButton.setEnabled(false);
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(createTabPane(), BorderLayout.NORTH);
        contentPane.add(createButtonPanel(lafOwner), BorderLayout.SOUTH);
        // pack comes before setLocationRelativeTo so the placement uses the final packed size.
        pack();
        setLocationRelativeTo(owner);
    }

    private JTabbedPane createTabPane() {
        JTabbedPane tabbedPane = UIName.set(new JTabbedPane(), "PatternSettingsDialog.4");
        tabbedPane.addTab(PARAMETERS_TAB_LABEL, parametersPanel);
        tabbedPane.addTab(SENSITIVITY_TAB_LABEL, sensitivityPanel);
        tabbedPane.setSelectedIndex(0);
        return tabbedPane;
    }

    private JPanel createButtonPanel(PatternsLafOwner lafOwner) {
        JButton applyButton = UIName.set(new JButton(APPLY_BUTTON), "PatternSettingsDialog.5");
        // The callback gets the parameters before dispose, while the panels still hold the user's
        // values.
        applyButton.addActionListener(e -> {
            applyCallback.accept(extractPatternParameters());
            dispose();
        });
        JButton cancelButton = UIName.set(new JButton(CANCEL_BUTTON), "PatternSettingsDialog.6");
        cancelButton.addActionListener(e -> dispose());
        resetButton.addActionListener(e -> {
            parametersPanel.loadParameters(initialParameters);
            sensitivityPanel.loadParameters(initialParameters);
            // Recomputes the Reset state from the reloaded panels, which now match the initial
            // parameters.
            onChange();
        });

        return lafOwner.getDialogComponentFactory()
            .createDialogFooterBuilder()
            .withPrimaryButton(applyButton)
            .withRightButtons(cancelButton)
            .withResetButton(resetButton)
            .build();
    }

    /**
     * Each call fills a fresh builder, parameters panel first and then sensitivity panel, so the
     * result reflects both panels' state at the time of the call.
     */
    private ClassicPatternParameters extractPatternParameters() {
        PatternParametersBuilder builder = new PatternParametersBuilder();
        parametersPanel.applyToBuilder(builder);
        sensitivityPanel.applyToBuilder(builder);
        return builder.build();
    }

}
