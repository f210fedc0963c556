/*
 * Catalogs shortcut actions with a localized label, category, default key, scope and an optional
 * permission. Labels come from the localizer when the enum loads, and a static check then rejects
 * any null label apart from the two preview actions. getByDefaultKey maps a key back to an action
 * by scanning in declaration order. isFixed marks the actions that have no category.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;

public enum ShortcutId {

	/* fixed actions */
	SHORTCUT_SHOW_PREVIEW (null, null, null, ShortcutScope.APP),
	/**
	 * Both preview actions have no label, category or default key, which makes isFixed true for
	 * them and is why the static check exempts them by name.
	 */
	SHORTCUT_HIDE_PREVIEW (null, null, null, ShortcutScope.APP),

	/* Watch List */
	WATCHLIST_SELECT(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.WatchlistSelect", "Select/Unselect"), ShortcutCategory.WATCH_LIST,	new ShortcutKey(FuncKeyRequirement.CTRL, 32), ShortcutScope.APP),

	/* Tabbing */

	TABBING_HOME			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingHome", "Home Screen"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 72), ShortcutScope.APP, FeaturePermission.SHOW_HOMESCREEN_TAB),

	/**
	 * Ctrl with codes 49 through 56 is assigned to the eight tab actions in the order listed. The
	 * SubTab actions below reuse 49 through 57 with Alt, so only the requirement separates
	 * TABBING_MONITOR from TABBING_SUBTAB1.
	 */
	TABBING_MONITOR			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingMonitor", "Monitor"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 49), ShortcutScope.APP),
	TABBING_TRADE			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingTrade", "Trade"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 50), ShortcutScope.APP),
	TABBING_ANALYZE			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingAnalyze", "Analyze"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 51), ShortcutScope.APP),
	TABBING_SCAN			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingScan", "Scan"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 52), ShortcutScope.APP),
	TABBING_MARKET_WATCH	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingMarketWatch", "MarketWatch"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 53), ShortcutScope.APP),
	TABBING_CHARTS			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingCharts", "Charts"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 54), ShortcutScope.APP),
	TABBING_TOOLS			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingTools", "Tools"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 55), ShortcutScope.APP),
	TABBING_HELP			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingHelp", "Help"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 56), ShortcutScope.APP),

	TABBING_BACK			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingBack", "Back"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 192), ShortcutScope.APP),

	/**
	 * The four tab-cycling actions share code 9 and differ only in their requirement: Ctrl alone,
	 * Ctrl Shift, Ctrl Alt, and all three.
	 */
	TABBING_NEXT			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingNext", "Next Tab"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL, 9), ShortcutScope.APP),
	TABBING_PREV			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingPrev", "Previous Tab"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL_SHIFT, 9), ShortcutScope.APP),
	TABBING_NEXT_SUB		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingNextSub", "Next SubTab"), 	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL_ALT, 9), ShortcutScope.APP),
	TABBING_PREV_SUB		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingPrevSub", "Previous SubTab"), ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL_ALT_SHIFT, 9), ShortcutScope.APP),

	TABBING_SUBTAB1			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab1", "SubTab 1"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 49), ShortcutScope.APP),
	TABBING_SUBTAB2			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab2", "SubTab 2"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 50), ShortcutScope.APP),
	TABBING_SUBTAB3			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab3", "SubTab 3"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 51), ShortcutScope.APP),
	TABBING_SUBTAB4			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab4", "SubTab 4"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 52), ShortcutScope.APP),
	TABBING_SUBTAB5			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab5", "SubTab 5"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 53), ShortcutScope.APP),
	TABBING_SUBTAB6			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab6", "SubTab 6"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 54), ShortcutScope.APP),
	TABBING_SUBTAB7			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab7", "SubTab 7"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 55), ShortcutScope.APP),
	TABBING_SUBTAB8			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab8", "SubTab 8"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 56), ShortcutScope.APP),
	TABBING_SUBTAB9			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.TabbingSubtab9", "SubTab 9"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.ALT, 57), ShortcutScope.APP),

	/* General */
	GENERAL_LOCK_UI		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.GeneralLockUI", "Lock Application"),	ShortcutCategory.GENERAL, new ShortcutKey(FuncKeyRequirement.CTRL_ALT, 76), ShortcutScope.APP, FeaturePermission.ENABLE_AUTO_LOCK),

	/* Chart */
	CHART_UNDO                      (LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartUndo", "Undo"),				ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 90), ShortcutScope.APP),
	/**
	 * CHART_REDO is CHART_UNDO's code 90 with Shift added. THINKSCRIPT_EDITOR_UNDO below repeats
	 * CHART_UNDO's requirement and code under another scope, and getByDefaultKey returns the first
	 * match in declaration order, so a key matching both resolves to CHART_UNDO.
	 */
	CHART_REDO                      (LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartRedo", "Redo"),				ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL_SHIFT, 90), ShortcutScope.APP),
	/**
	 * The only default key built with a null requirement; FuncKeyRequirement.find also returns
	 * null when no modifier is held.
	 */
	CHART_DUPLICATE_DRAWING			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartDuplicateDrawing", "Duplicate Drawing"),	ShortcutCategory.CHART, new ShortcutKey(null, 32), ShortcutScope.APP),
	CHART_STUDIES_DIALOG			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartStudiesDialog", "Edit Studies"),		ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 69), ShortcutScope.APP),
	CHART_SETTINGS_DIALOG			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartSettingsDialog", "Settings"),			ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 83), ShortcutScope.APP),
	CHART_TIMEFRAMES_DIALOG			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartTimeframesDialog", "Time Frame Setup"),	ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 84), ShortcutScope.APP),
	CHART_ZOOM_IN                   (LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartZoomIn", "Zoom In"),				ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 107), ShortcutScope.APP),
	CHART_ZOOM_OUT                  (LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ChartZoomOut", "Zoom Out"),			ShortcutCategory.CHART, new ShortcutKey(FuncKeyRequirement.CTRL, 109), ShortcutScope.APP),
	
	/* ThinkScript Editor */
	THINKSCRIPT_EDITOR_AUTOCOMPLETE (LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ThinkscriptEditorAutocomplete", "Auto Complete"),		ShortcutCategory.THINKSCRIPT_EDITOR,new ShortcutKey(FuncKeyRequirement.CTRL, 32), ShortcutScope.THINKSCRIPT),
	/**
	 * The three editor actions are the only constants with THINKSCRIPT scope; every other constant
	 * uses APP.
	 */
	THINKSCRIPT_EDITOR_HELP			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ThinkscriptEditor", "Help"),				ShortcutCategory.THINKSCRIPT_EDITOR,new ShortcutKey(FuncKeyRequirement.CTRL_SHIFT, 47), ShortcutScope.THINKSCRIPT),
	THINKSCRIPT_EDITOR_UNDO			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ThinkscriptEditorUndo", "Undo"),				ShortcutCategory.THINKSCRIPT_EDITOR,new ShortcutKey(FuncKeyRequirement.CTRL, 90), ShortcutScope.THINKSCRIPT),

	/* Active Trader */
	ACTIVE_TRADER_ZOOM_IN		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderZoomIn", "Zoom In"),			ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 91), ShortcutScope.APP),
	ACTIVE_TRADER_ZOOM_OUT		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderZoomOut", "Zoom Out"),		ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 93), ShortcutScope.APP),
	ACTIVE_TRADER_ZOOM_RESET	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderZoomReset", "Reset Zoom"),		ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 92), ShortcutScope.APP),

	ACTIVE_TRADER_FLAT			(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderFlat", "Flat Position"),	ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 70), ShortcutScope.APP),
	/**
	 * A null default key makes getDefaultKey return null here, and by the equals contract
	 * getByDefaultKey never selects this action.
	 */
	ACTIVE_TRADER_FLAT_NOW		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderFlatNow", "Flat Now"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),

	ACTIVE_TRADER_REVERSE		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderReverse", "Reverse Position"),ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 82), ShortcutScope.APP),
	ACTIVE_TRADER_REVERSE_NOW	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderReverseNow", "Reverse Now"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),

	/**
	 * Buy and sell at market get Alt defaults; the ask and bid variants have none.
	 */
	ACTIVE_TRADER_BUY_MKT		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderBuyMkt", "Buy @mkt"),		ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 66), ShortcutScope.APP),
	ACTIVE_TRADER_BUY_ASK		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderBuyAsk", "Buy @ask"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),
	ACTIVE_TRADER_BUY_BID		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderBuyBid", "Buy @bid"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),

	ACTIVE_TRADER_SELL_MKT		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderSellMkt", "Sell @mkt"),		ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 83), ShortcutScope.APP),
	ACTIVE_TRADER_SELL_ASK		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderSellAsk", "Sell @ask"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),
	ACTIVE_TRADER_SELL_BID		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderSellBid", "Sell @bid"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),

	ACTIVE_TRADER_AUTO_SEND		(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderAutoSend", "Auto Send on/off"),ShortcutCategory.ACTIVE_TRADER, new ShortcutKey(FuncKeyRequirement.ALT, 65), ShortcutScope.APP),

	/**
	 * None of the three cancel actions has a default key.
	 */
	ACTIVE_TRADER_CANCEL_ALL	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderCancelAll", "Cancel All"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),
	ACTIVE_TRADER_CANCEL_BUY	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderCancelBuy", "Cancel Buy"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),
	ACTIVE_TRADER_CANCEL_SELL	(LocalizerHook.getString_u ("clientbase.shortcuts.ShortcutId.ActiveTraderCancelSell", "Cancel Sell"),		ShortcutCategory.ACTIVE_TRADER, null, ShortcutScope.APP),

	;

	/**
	 * Taken from CHART_DUPLICATE_DRAWING's label as resolved at load time. Static fields are set
	 * after all constants exist, so the read is valid, and the final value does not follow later
	 * changes in the localizer.
	 */
	public final static String LONGEST_NAME = CHART_DUPLICATE_DRAWING.getGuiName();

	/**
	 * Localized label; the static block enforces that it is non-null except for the two preview
	 * actions.
	 */
	private final String guiName;

	/**
	 * Null marks a fixed action; see isFixed and getCategoryName.
	 */
	private final ShortcutCategory category;

	/**
	 * May be null, both for the preview actions and for Active Trader actions declared without a
	 * default binding.
	 */
	private final ShortcutKey defaultKey;
	
	/**
	 * Set for every constant, including the preview actions.
	 */
	private final ShortcutScope scope;
	
	/**
	 * Non-null only for TABBING_HOME and GENERAL_LOCK_UI; every other constant goes through the
	 * four-argument constructor, which stores null.
	 */
	private final Permission permission;

	static {
		// Runs once, after all constants and LONGEST_NAME are set. A thrown IllegalStateException
		// surfaces as ExceptionInInitializerError, so a null label on any non-exempt action makes
		// the enum fail to initialize.
		for (ShortcutId id : ShortcutId.values()) {
			if (id != SHORTCUT_SHOW_PREVIEW && id != SHORTCUT_HIDE_PREVIEW) {
				if (id.getGuiName() == null) {
					throw new IllegalStateException("guiName should be not null: " + id.name());
				}
			}
		}
	}

	/**
	 * Stores null in permission, so getPermissionRequired reports that no permission is needed.
	 */
	ShortcutId (String guiName, ShortcutCategory category, ShortcutKey defaultKey, ShortcutScope scope) {

		this.guiName = guiName;
		this.category = category;
		this.defaultKey = defaultKey;
		this.scope = scope;
		this.permission = null;
	}
	
	/**
	 * Used only by the constants gated by a permission.
	 */
	ShortcutId (String guiName, ShortcutCategory category, ShortcutKey defaultKey, ShortcutScope scope, Permission permission) {
		this.guiName = guiName;
		this.category = category;
		this.defaultKey = defaultKey;
		this.scope = scope;
		this.permission = permission;
	}

	/**
	 * Returns null for the two fixed preview actions, since their category is null; otherwise
	 * returns the category's localized name.
	 */
	public String getCategoryName() {
		return category == null ? null : category.getGuiName();
	}

	public ShortcutCategory getCategory() {
		return category;
	}

	public ShortcutScope getScope() {
		return scope;
	}

	public String getGuiName() {
		return guiName;
	}

	public ShortcutKey getDefaultKey() {
		return defaultKey;
	}

	/**
	 * True exactly for SHORTCUT_SHOW_PREVIEW and SHORTCUT_HIDE_PREVIEW, the only constants built
	 * with a null category.
	 */
	public boolean isFixed () {
		return category == null;
	}

	/**
	 * Scans in declaration order and returns the first constant whose default key equals the given
	 * key. When two constants' default keys compare equal, the earlier one wins whatever their
	 * scopes; WATCHLIST_SELECT and THINKSCRIPT_EDITOR_AUTOCOMPLETE are both built from CTRL with
	 * 32. A null key throws NullPointerException on the first comparison, and no match returns
	 * null.
	 */
	public static ShortcutId getByDefaultKey (ShortcutKey key) {
		for (ShortcutId id : ShortcutId.values()) {
			if (key.equals(id.getDefaultKey())) {
				return id;
			}
		}
		
		return null;
	}

	/**
	 * Returns null for every constant outside the two gated ones, and null stands for no required
	 * permission.
	 */
	public Permission getPermissionRequired() {
		return permission;
	}
}
