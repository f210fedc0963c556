/*
 * Supplies the listener that a gadget-type menu item runs when the user picks that type.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.event.ActionListener;

public interface GadgetTypeListenerProvider {
    ActionListener getListener(final GadgetType type);

}
