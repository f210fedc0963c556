package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Container;

/**
 * DetachActionListener calls this once per detach and uses the returned container as the new
 * frame's content.
 */
public interface DetachableComponent {

    /**
     * Used to detach component to separate window
     *
     * @param cd context of new window
     * @return container with detached component
     */
    Container detachComponent(ContextDescriptor cd);
}
