package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper that shows error message about wrong symbol provided
 */
public class SymbolErrorDialog {

	/**
	 * Static-only helper; all state is kept in the per-symbol maps below.
	 */
	private SymbolErrorDialog() {
		// non-instantiable
	}

	private static final Map<String, Component> symbols_components = new HashMap<>();
	private static final Map<String, Component> symbols_frame = new HashMap<>();
	private static final Set<String> showing_symbols = new HashSet<>();

	/**
	 * Tries to show symbol error dialog with the given error text.
	 *
	 * @param component component that is used to locate dialog
	 * @param symbol symbol
	 * @param errorText text of error
	 */
	public static void show(final Component component, final String symbol, final String errorText) {
		if (symbol == null)
			return;

		// When Threads.checkThread() fails, the call is re-posted through Threads.invokeLater and
		// this invocation does nothing more.
		if (!Threads.checkThread()) {
			Threads.invokeLater(new Runnable() {
				@Override
				public void run() {
					show(component, symbol, errorText);
				}
			});
			return;
		}

		// keep the stored component unless the new one is showing and the stored one is not
		Component c = symbols_components.get(symbol);
		if (c == null || (!c.isShowing() && component.isShowing())) {
			symbols_components.put(symbol, component);
			// look for dialog frame
			symbols_frame.put(symbol, getFrameForComponent(component));
		}

		// The dialog is shown later, so repeated calls for one symbol before it runs only update
		// the stored component.
		Threads.invokeLater(new Runnable() {

			@Override
			public void run() {

				// A runnable that finds the symbol already in showing_symbols skips it, so one
				// symbol never stacks two dialogs at once.
				if (showing_symbols.add(symbol)) {
					try {
						Dialogs.showError(symbols_frame.get(symbol), errorText);
					} finally {
						symbols_components.remove(symbol);
						symbols_frame.remove(symbol);
						showing_symbols.remove(symbol);
					}
				}

			}

		});
	}

	/**
	 * A null component gets the shared owner frame. A component that is not showing gets its
	 * frame, and a showing one is used as is.
	 */
	static Component getFrameForComponent(Component c) {
		if (c == null)
			return Dialogs.getSharedOwnerFrame();
		if (!c.isShowing())
			return Dialogs.frameForComponent(c);
		else
			return c;
	}

}
