/*
 * Creates a gadget of a given GadgetType for a context and owner component; KEY is the property
 * key under which a factory implementation is stored.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.Component;

public interface GadgetsFactory {
    PropertyKey<GadgetsFactory> KEY = new PropertyKey<>(false);

    AbstractGadget createGadget(ContextDescriptor cd, GadgetType t, Component owner, boolean installListener);
}
