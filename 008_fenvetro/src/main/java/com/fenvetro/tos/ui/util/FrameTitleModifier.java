/*
 * Defines a hook, stored per context under KEY, for refreshing a detached frame's title. lookup
 * returns empty when the context holds no hook. Helper joins symbols into one string and stores it
 * through SymbolsTitlePrefix.
 */
package com.fenvetro.tos.ui.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface FrameTitleModifier {
	PropertyKey<FrameTitleModifier> KEY = new PropertyKey<>(FrameTitleModifier.class, false);

	@NotNull
	static Optional<FrameTitleModifier> lookup(@NotNull ContextDescriptor cd) {
		return Optional.ofNullable(KEY.getValue(cd));
	}

	void updateDetachedTitle();

	class Helper {
		private Helper() {
		}

		/**
		 * For symbols ["A", "B"] the stored prefix is "A, B", and an empty collection stores "".
		 * The order follows the collection's iteration order.
		 */
		public static void updateDetachedTitle(ContextDescriptor cd, Collection<String> symbols) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String symbol : symbols) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(symbol);
				first = false;
			}
			SymbolsTitlePrefix.setSymbolsPrefix(cd, sb.toString());
		}
	}

}
