/*
 * A Swing panel that turns beta weighting on or off and shows a symbol selector only while it is
 * on. A checkbox change is written into the model, and the model calls back through
 * betaWeightingChanged, which re-reads the model and sets visibility and the checkbox again.
 * Clicking the "Beta Weighting" label with the left button toggles the checkbox, so it takes the
 * same path. When the model is a CompoundBetaWeightingModel, the panel shows that model's local
 * flag rather than the effective one.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.BetaWeightingAlgorithmIcon;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BetaWeightingControl extends JPanel implements BetaWeightingModel.WeakBetaWeightingListener, ItemListener {

    private static final String TOOL_TIP_TEXT = LocalizerHook.getString_u("usermonitor.pstate.grouping.BetaWeightingControl.ToolTipText", "Select beta weighting");
    private static final String BETA_WEIGHTING = LocalizerHook.getString_u("usermonitor.pstate.grouping.BetaWeightingControl.BetaWeighting", "Beta Weighting");
    private static final String NOT_WEIGHTED = LocalizerHook.getString_u("usermonitor.pstate.grouping.BetaWeightingControl.NotWeighted", "NOT WEIGHTED");

    private final BetaWeightingModel model;
    private final SymbolSelector symbolSelector;
    private final JCheckBox checkbox;
    private final JLabel label;

    public BetaWeightingControl(ContextDescriptor cd, BetaWeightingModel model) {
        super(new OneLineFlowLayout());
        this.model = model;
        symbolSelector = new SymbolSelector(cd);
        checkbox = UIName.set(new JCheckBox(), "BetaWeightingControl.4");
        checkbox.addItemListener(this);
        checkbox.setToolTipText(TOOL_TIP_TEXT);
        JLabel betaWeightingLabel = (JLabel) UIName.set(new FlatLabel(BETA_WEIGHTING), "BetaWeightingControl.1");
        // setSelected fires an ItemEvent when the state changes, so a label click reaches
        // itemStateChanged and the model exactly as a checkbox click does.
        betaWeightingLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e))
                    checkbox.setSelected(!checkbox.isSelected());
            }
        });
        label = (JLabel) UIName.set(new FlatLabel(NOT_WEIGHTED), "BetaWeightingControl.2");

        add(checkbox);
        add(betaWeightingLabel);
        add(UIName.set(new BetaWeightingAlgorithmIcon(cd, this), "BetaWeightingControl.3"));
        add(label);
        add(symbolSelector.getSelectorComponent());

        // For a compound model the local flag is used, because isUseBetaWeighting there also
        // reports true when only the outer model weights; the checkbox must show this panel's own
        // setting.
        boolean showSymbolEditor = model instanceof CompoundBetaWeightingModel ? ((CompoundBetaWeightingModel) model).isUseBetaWeightingLocally() : model.isUseBetaWeighting();
        // The item listener is already attached, so if initControls changes the checkbox here, the
        // same value is written back into the model.
        initControls(showSymbolEditor);

        // Registered last, so betaWeightingChanged is not called while the panel is still being
        // built.
        model.addWeakBetaWeightingListener(this);
    }

    /**
     * When weighting is off, the selector is hidden, its symbol is cleared to null, and the "NOT
     * WEIGHTED" label takes its place; when on, the reverse.
     */
    private void initControls(boolean showSymbolEditor) {
        symbolSelector.getSelectorComponent().setVisible(showSymbolEditor);
        checkbox.setSelected(showSymbolEditor);
        label.setVisible(!showSymbolEditor);
        if (!showSymbolEditor)
            symbolSelector.setSymbol(null);
    }

    /**
     * Called by the model after any change; it derives the flag the same way as the constructor so
     * both paths show the same state.
     */
    public void betaWeightingChanged() {
        boolean showSymbolEditor = model instanceof CompoundBetaWeightingModel ? ((CompoundBetaWeightingModel) model).isUseBetaWeightingLocally() : model.isUseBetaWeighting();
        initControls(showSymbolEditor);
    }

    public void itemStateChanged(ItemEvent e) {
        // Only real selection changes are handled; the new state is taken from the checkbox itself
        // rather than from the event.
        if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
            model.setUseBetaWeighting(checkbox.isSelected());
            // Focus moves to the symbol selector only when weighting has just been turned on, so
            // the user can type a symbol at once.
            if (model.isUseBetaWeighting())
                symbolSelector.getSelectorComponent().requestFocus();
        }
    }
}
