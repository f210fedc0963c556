/*
 * Holds localized labels for the ticker settings menus. Each label is looked up by its
 * localization key through LocalizerHook, with the English text given beside it. The constants are
 * computed once when the class is loaded and hold plain strings. Changing a label means changing
 * its key entry or its English text here.
 */
package com.fenvetro.tos.ui.user.mticker;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Settings {
	public static final String NO_SORTING = LocalizerHook.getString_u("userbase.mticker.Settings.NoSorting", "No sorting"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String CUSTOMIZE_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.CustomizeMenuItem", "Customize..."); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The layout entries that follow each name a pair of quote fields, such as bid and ask or PE
	 * and EPS.
	 */
	public static final String CHOOSE_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.ChooseLayoutMenuItem", "Choose Layout"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String BID_ASK_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.BidAskLayoutMenuItem", "BID and ASK"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String DAILY_HIGH_LOW_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.DailyHighLowLayoutMenuItem", "Daily HIGH and LOW"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String SIZE_VOLUME_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.SizeVolumeLayoutMenuItem", "SIZE and VOLUME"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String YEARLY_HIGH_LOW_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.YearlyHighLowLayoutMenuItem", "52 week HIGH and LOW"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String PE_EPS_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.PeEpsLayoutMenuItem", "PE and EPS"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String BETA_YIELD_LAYOUT_MENU_ITEM = LocalizerHook.getString_u("userbase.mticker.Settings.BetaYieldLayoutMenuItem", "BETA and YIELD"); //$NON-NLS-1$ //$NON-NLS-2$
}
