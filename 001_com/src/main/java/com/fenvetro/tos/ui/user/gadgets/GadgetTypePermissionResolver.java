/*
 * Decides whether a gadget type is permitted for a context; KEY is its shared property key.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface GadgetTypePermissionResolver {
	PropertyKey<GadgetTypePermissionResolver> KEY = new PropertyKey<>();

	boolean isPermitted(ContextDescriptor cd, GadgetType type);
}
