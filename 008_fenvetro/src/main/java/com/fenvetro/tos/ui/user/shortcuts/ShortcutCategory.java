/*
 * Groups shortcuts into localized categories, each with a flag for whether it starts enabled;
 * ACTIVE_TRADER is the only one off by default.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ShortcutCategory {

	GENERAL			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutCategory.GeneralName", "General"), true),
	ACTIVE_TRADER	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutCategory.ActiveTraderName", "Active Trader"), false),
	WATCH_LIST 		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutCategory.WatchListName", "WatchList"), true),
	CHART      		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutCategory.ChartName", "Chart"), true),
	THINKSCRIPT_EDITOR(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutCategory.ThinkscriptEditorName", "thinkScript Editor"), true)
	;

	/**
	 * Resolved once through the localizer when the enum constants are created at class load.
	 */
	private final String guiName;

	private final boolean enabledDefault;
	
	ShortcutCategory (String guiName, boolean enabledDefault) {
		this.guiName = guiName;
		this.enabledDefault = enabledDefault;
	}
	
	public String getGuiName() {
		return guiName;
	}

	public boolean isEnabledDefault() {
		return enabledDefault;
	}

	/**
	 * Matches case-insensitively against the localized names, so the header must use the current
	 * locale's text. A null or unknown header throws IllegalStateException instead of returning
	 * null.
	 */
	public static ShortcutCategory findByGuiName (String header) {
		for (ShortcutCategory category : values()) {
			if (category.getGuiName().equalsIgnoreCase(header)) {
				return category;
			}
		}

		throw new IllegalStateException("No category: " + header);
	}
}
