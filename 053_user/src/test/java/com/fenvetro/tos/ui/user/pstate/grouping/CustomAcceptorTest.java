/*
 * Builds two custom spread groups that differ only in their spread, vertical against straddle, and
 * checks that their configuration names differ, so each group's settings are stored apart.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.enums.Spread;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * Each custom position group keeps its settings under a name of its own.
 */
class CustomAcceptorTest {
    @Test
    void spreadGroupsHaveTheirOwnConfigurationNames() {
        CustomAcceptor verticals = new CustomAcceptor(CustomAcceptor.Type.SPREAD, "");
        verticals.setSpread(Spread.VERTICAL);
        CustomAcceptor straddles = new CustomAcceptor(CustomAcceptor.Type.SPREAD, "");
        straddles.setSpread(Spread.STRADDLE);

        assertNotEquals(verticals.getConfigurationName(), straddles.getConfigurationName());
    }
}
