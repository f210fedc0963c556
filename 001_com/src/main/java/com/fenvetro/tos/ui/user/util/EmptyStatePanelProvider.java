/*
 * Builds the panel shown for an empty state in a given context; the key lets a provider be stored
 * as a context property.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JComponent;

/**
 * Intended to be context-sensitive
 */
public interface EmptyStatePanelProvider {
    JComponent createEmptyStatePanel(ContextDescriptor cd);

    PropertyKey<EmptyStatePanelProvider> EMPTY_STATE_PANEL_PROVIDER = new PropertyKey<EmptyStatePanelProvider>();
}
