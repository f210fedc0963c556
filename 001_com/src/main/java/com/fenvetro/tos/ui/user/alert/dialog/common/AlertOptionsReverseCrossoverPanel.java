/*
 * Offers three radio buttons for a reverse crossover: no alert, a silent alert or a regular
 * (repeat) alert. A ReversCrossoverOptionPanelModel registered with the shared AlertOptionsModel
 * holds the mode. Selecting a button pushes its mode into that model and signals dataUpdated. The
 * model calls back updateFromModel, which selects the matching button. The panel starts at OFF.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AlertOptionsReverseCrossoverPanel extends JPanel {

    private static final String REVERSE_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsReverseCrossoverPanel.ReverseLabel", "Alert for reverse crossover: ");
    private static final String OFF_BUTTON = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsReverseCrossoverPanel.OffButton", "No alert");
    private static final String SILENT_BUTTON = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsReverseCrossoverPanel.SilentButton", "Create silent alert");
    private static final String REGULAR_BUTTON = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsReverseCrossoverPanel.RegularButton", "Create regular alert");

    private final ReverseOptionButton off = new ReverseOptionButton(OFF_BUTTON,
        ReversCrossoverOptionPanelModel.CrossoverMode.OFF);
    private final ReverseOptionButton silent = new ReverseOptionButton(SILENT_BUTTON,
        ReversCrossoverOptionPanelModel.CrossoverMode.SILENT);
    private final ReverseOptionButton regular = new ReverseOptionButton(REGULAR_BUTTON,
        ReversCrossoverOptionPanelModel.CrossoverMode.REPEAT);
    /**
     * The model reaches updateFromModel through this callback.
     */
    private final ReversCrossoverOptionPanelModel model = new ReversCrossoverOptionPanelModel(this::updateFromModel);
    private final AlertOptionsModel alertOptionsModel;

    public AlertOptionsReverseCrossoverPanel(AlertOptionsModel alertOptionsModel) {
        super(new BorderLayout());
        this.alertOptionsModel = alertOptionsModel;
        this.alertOptionsModel.addPanelModel(model);
        addListenerToAllRadioButtons();
        setBorder(new SeahorseEmptyBorder(0.1f));
        JPanel reversePopup = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.5f)),
            "AlertOptionsReverseCrossoverPanel.2");
        reversePopup.setBorder(new SeahorseEmptyBorder(1f));
        reversePopup.add(UIName.set(new JLabel(REVERSE_LABEL), "AlertOptionsReverseCrossoverPanel.1"));
        reversePopup.add(off);
        reversePopup.add(silent);
        reversePopup.add(regular);
        ButtonGroup group = new ButtonGroup();
        group.add(off);
        group.add(silent);
        group.add(regular);
        off.setSelected(true);
        add(reversePopup, BorderLayout.CENTER);
        // Pushes the initial OFF mode into both models.
        updateData(off.getMode());
    }

    private void addListenerToAllRadioButtons() {
        ReverseOptionButton[] allRadioButtons = new ReverseOptionButton[] {off, silent, regular};
        for (ReverseOptionButton radioButton : allRadioButtons) {
            // Item events fire on both selection and deselection, and the button group deselects
            // the previous button. The isSelected check therefore limits each change to one
            // updateData call, carrying the new mode.
            radioButton.getModel().addItemListener(e -> {
                if (radioButton.isSelected()) {
                    updateData(radioButton.getMode());
                }
            });
        }
    }

    private void updateData(ReversCrossoverOptionPanelModel.CrossoverMode mode) {
        model.updateReverseCrossoverOptions(mode);
        alertOptionsModel.dataUpdated();
    }

    /**
     * Each call selects only the button whose mode matches, and the button group clears the
     * others; if none matches, the selection stays as it was. When a button becomes newly
     * selected, its item listener fires, so updateData runs again with the same mode.
     */
    private void updateFromModel() {
        silent.setSelected(model.getMode());
        regular.setSelected(model.getMode());
        off.setSelected(model.getMode());
    }

    public ReversCrossoverOptionPanelModel getModel() {
        return model;
    }

    public JRadioButton getOff() {
        return off;
    }

    public JRadioButton getSilent() {
        return silent;
    }

    public JRadioButton getRegular() {
        return regular;
    }

    /**
     * Radio button that carries the crossover mode it stands for.
     */
    private static class ReverseOptionButton extends JRadioButton {

        private final ReversCrossoverOptionPanelModel.CrossoverMode mode;

        public ReversCrossoverOptionPanelModel.CrossoverMode getMode() {
            return mode;
        }

        private ReverseOptionButton(String caption, ReversCrossoverOptionPanelModel.CrossoverMode mode) {
            super(caption);
            this.mode = mode;
        }

        /**
         * An overload, not an override of setSelected(boolean): it only ever selects, never
         * deselects, and only when the given mode equals this button's mode.
         */
        public void setSelected(ReversCrossoverOptionPanelModel.CrossoverMode mode) {
            if (this.mode == mode) {
                this.setSelected(true);
            }
        }
    }
}
