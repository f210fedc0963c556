/*
 * Combo box of the RecurrenceOption values from valuesForComboBox, each rendered by its GUI name.
 * The constructor gives the listener to the view of every option in RecurrenceOption.values(), not
 * only the options listed in the combo, so any option's view can report a change.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOption;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

/**
 * @see RepeatingEventOptionsPanel
 */
public class OptionsCombo extends CustomComboBox<RecurrenceOption> {

    public OptionsCombo(RecurrenceOptionView.OptionChangeListener listener) {
        super(RecurrenceOption.valuesForComboBox());
        setRenderer(new Renderer());

        for (RecurrenceOption option : RecurrenceOption.values()) {
            option.getView().setOptionChangeListener(listener);
        }
    }

    @Override
    public RecurrenceOption getSelectedItem() {
        // Narrows the return type; the cast holds because the model is filled with
        // RecurrenceOption items.
        return (RecurrenceOption) super.getSelectedItem();
    }

    private static class Renderer extends SeahorseComboBoxRenderer<RecurrenceOption> {
        @Override
        public void setValue(RecurrenceOption value) {
            setText(value.getGuiName());
        }
    }
}
