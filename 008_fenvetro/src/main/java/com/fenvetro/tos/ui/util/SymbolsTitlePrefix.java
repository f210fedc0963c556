/*
 * Keeps a mutable symbol prefix string per context. bind binds KEY and installs a fresh holder.
 * setSymbolsPrefix changes that holder and sets the same instance again, and getSymbolsPrefix
 * reads it. Before bind, the getter returns null and the setter does nothing.
 */
package com.fenvetro.tos.ui.util;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class SymbolsTitlePrefix {

	public static final PropertyKey<SymbolsTitlePrefix> KEY =
			new AlwaysFirePropertyKey<SymbolsTitlePrefix>(false) {
				@Override
				public void setValue(PropertyContext context, SymbolsTitlePrefix value) {
					// Once a holder is stored, only that same instance may be set again. Any other
					// instance throws, which fixes the holder after bind.
					SymbolsTitlePrefix current = getValue(context);
					if (current != null && current != value)
						throw new UnsupportedOperationException("Key is read only");
					super.setValue(context, value);
				}
			};

	private String value;

	private SymbolsTitlePrefix() {
	}

	public static void bind(ContextDescriptor cd) {
		cd.bind(KEY);
		KEY.setValue(cd, new SymbolsTitlePrefix());
	}

	public static String getSymbolsPrefix(ContextDescriptor cd) {
		SymbolsTitlePrefix stp = KEY.getValue(cd);
		return stp == null ? null : stp.value;
	}

	public static void setSymbolsPrefix(ContextDescriptor cd, String value) {
		SymbolsTitlePrefix stp = KEY.getValue(cd);
		if (stp != null) {
			stp.value = value;
			// This re-sets the same holder instance, so it passes the read-only check in KEY.
			KEY.setValue(cd, stp);
		}
	}
}
