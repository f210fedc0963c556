package com.fenvetro.tos.gui.widgets.scrollable.floatingheader;

/**
 * A component whose header can float over it while it scrolls, see
 * {@link ComponentWithFloatingHeaderWrapperPanel}.
 */
public interface ComponentWithHeader {

    /**
     * @return the panel that holds the header's place inside the component, never null
     */
    ComponentHeaderPanel getComponentScrollableHeaderPanel();
}
