package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import java.awt.Component;

/**
 * Factory for creating a section handle for single component
 */
public interface ComponentSectionHandleFactory {
    /**
     * SingleComponentSectionModel calls this once per component and keeps the returned handle for
     * its whole life.
     */
    ComponentSectionHandle createSectionHandle(Component component);
}
