package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;

/**
 * Callers may discard the returned look and feel.
 */
public interface LookAndFeelCreator {

	/**
	 * Creates a look and feel from the given settings builder.
	 */
	@SuppressWarnings("UnusedReturnValue")
	SeahorseLookAndFeel createInstance(SeahorseLookAndFeelSettings.Builder builderFallbackProvider);
}
