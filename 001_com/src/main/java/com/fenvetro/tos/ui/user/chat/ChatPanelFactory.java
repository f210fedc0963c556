/*
 * Creates a panel of a ChatPanel subtype for a context and the component that asked for it.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JComponent;

public interface ChatPanelFactory<T extends ChatPanel> {
    public T createPanel(ContextDescriptor cd, JComponent invoker);
}
