/*
 * Builds one toggle button per Action for a segmented control, marks the button at the stored
 * index as selected, and then installs strict exclusive choice on the whole group.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedContentFactory;
import com.fenvetro.tos.ui.seahorselaf.util.ExclusiveChoice;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;

public class TosChartSegmentedToggleGroupFactory implements SegmentedContentFactory {

    private final List<Action> actions;
    private final int selectedIndex;

    public TosChartSegmentedToggleGroupFactory(List<Action> actions, int selectedIndex) {
        this.actions = actions;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public List<? extends SegmentButton> createButtons() {
        // An empty action list returns before any indexing, so selectedIndex is not checked in
        // that case; otherwise it must be in 0 to size-1, or get throws IndexOutOfBoundsException.
        if(actions.isEmpty()){
            return Collections.emptyList();
        }
        List<CustomToggleButton> buttons = actions.stream().map(CustomToggleButton::new).collect(Collectors.toList());
        buttons.get(selectedIndex).setSelected(true);
        ExclusiveChoice.STRICT.install(buttons);
        return buttons;
    }
}
