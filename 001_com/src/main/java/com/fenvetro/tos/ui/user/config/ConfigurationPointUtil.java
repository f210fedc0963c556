/*
 * Copies one context's configuration into another by storing the source's ConfigurationPoint state
 * into a fresh LayoutPreferences node and loading that node into the target.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public class ConfigurationPointUtil {

	private ConfigurationPointUtil() {}

	public static void copyConfiguration(ContextDescriptor fromCd, ContextDescriptor toCd) {
		Preferences node = new LayoutPreferences();
		ConfigurationPoint.KEY.getValue(fromCd).storeConfiguration(node);
		ConfigurationPoint.KEY.getValue(toCd).loadConfiguration(node);
	}
}
