/*
 * Puts toggle buttons into a ButtonGroup so that at most one is selected. STRICT also selects the
 * first button when none is selected, while EMPTY_ALLOWED lets a click on the selected button
 * clear the group.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

public class ExclusiveChoice {

    public static final ExclusiveChoice STRICT = new ExclusiveChoice(false);
    public static final ExclusiveChoice EMPTY_ALLOWED = new ExclusiveChoice(true);

    private static class DeselectableButtonGroup extends ButtonGroup {

        /**
         * A standard ButtonGroup ignores a request to deselect, which keeps one button on;
         * clearing the whole selection here lets the selected button turn off.
         */
        @Override
        public void setSelected(ButtonModel model, boolean selected) {
            if (selected)
                super.setSelected(model, selected);
            else
                clearSelection();
        }
    }

    private final boolean emptySelectionAllowed;

    protected ExclusiveChoice(boolean emptySelectionAllowed) {
        this.emptySelectionAllowed = emptySelectionAllowed;
    }

    public void install(List<? extends JToggleButton> buttons) {
        ButtonGroup group = emptySelectionAllowed ? new DeselectableButtonGroup() : new ButtonGroup();
        buttons.forEach(group::add);
        if (!emptySelectionAllowed && !buttons.isEmpty() && buttons.stream().noneMatch(AbstractButton::isSelected))
            buttons.get(0).setSelected(true);
    }

    /**
     * The returned list comes from Arrays.asList over the varargs array, so it is fixed-size and
     * its buttons are already installed.
     */
    public <T extends JToggleButton> List<T> listOf(T... buttons) {
        List<T> list = Arrays.asList(buttons);
        install(list);
        return list;
    }

}
