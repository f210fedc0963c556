package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.util.Resettable;

import java.awt.Component;

/**
 * A resettable view with a configurable layout that can be rebuilt and exposes its Swing
 * component.
 */
public interface GridTraderPositionAcceptor extends ConfigurableLayout, Resettable {
    /**
     * Declared again because the layout gives reset() a default that does nothing; each acceptor
     * resets itself.
     */
    @Override
    void reset();

    boolean rebuild();

    Component getComponent();
}
