/*
 * Ties each option chain filter control to a fresh MixedOCFilter and checks both directions. The
 * checkbox shows whether the filter narrows the chain, and ticking it makes the filter narrow. The
 * side control is built on a filter that is already narrowed, so it must read that state when it
 * is built.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A filter checkbox is ticked only while its filter narrows the chain, and ticking it narrows it.
 */
class FilterControlCheckboxTest {

    @Test
    void deliverablesCheckboxFollowsTheFilter() {
        MixedOCFilter filter = new MixedOCFilter(new ContextDescriptor());
        DeliverablesFilterControl control = new DeliverablesFilterControl(e -> { }, filter);
        // On a fresh filter the checkbox starts unticked, which means that filter narrows nothing.
        assertFalse(control.getCheckbox().isSelected());

        // setSelected fires item and change events but no action event, so the control must react
        // to one of those to update the filter.
        control.getCheckbox().setSelected(true);
        assertFalse(filter.isAllDeliverables());
    }

    @Test
    void exchangeCheckboxFollowsTheFilter() {
        MixedOCFilter filter = new MixedOCFilter(new ContextDescriptor());
        ExchangeListFilterControl control = new ExchangeListFilterControl(e -> { }, filter);
        assertFalse(control.getCheckbox().isSelected());

        control.getCheckbox().setSelected(true);
        assertFalse(filter.isAllExchanges());
    }

    @Test
    void sideControlShowsAnAppliedSide() {
        MixedOCFilter filter = new MixedOCFilter(new ContextDescriptor());
        // The filter is narrowed before the control exists, so the control can only learn the side
        // at construction.
        filter.setAllSides(false);
        filter.setSelectedSide(OptionSide.PUT);
        SideFilterControl control = new SideFilterControl(e -> { }, filter);

        assertTrue(control.getCheckbox().isSelected());
        // The combo must show the side the filter holds, PUT here, not a default.
        assertEquals(OptionSide.PUT, control.getComboBox().getSelectedItem());
    }
}
