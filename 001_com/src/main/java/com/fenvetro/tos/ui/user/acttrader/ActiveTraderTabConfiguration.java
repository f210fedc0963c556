/*
 * A named preset of preferences that the presets button lists and copies.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.user.config.Preferences;

public interface ActiveTraderTabConfiguration {
	public Preferences getPreferences();

	public String getName();
}
