/*
 * Base gadget that adds one abstract hook, refreshView, which each subclass must implement.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public abstract class RefreshableGadget extends AbstractGadget {

	protected RefreshableGadget(ContextDescriptor cd, GadgetType gadgetType) {
		super(cd, gadgetType);
	}

	public abstract void refreshView();
}
