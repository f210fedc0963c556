/*
 * Creates a gadget of type T for the given context descriptor.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface CoreSupportGadgetFactory<T extends AbstractGadget> {
	T createCoreGadget(ContextDescriptor cd);
}
