/*
 * Holds display names for instrument kinds, option strategies, stock combinations and a standard
 * entry, each fixed once when the class initializes. Every value comes from
 * LocalizerHook.getString_u, called with a key under
 * commonorder.orders.template.OrderTemplateGuiName and an English text. The class is
 * package-private and cannot be instantiated, so code in this package reads the constants
 * directly.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.localizer.LocalizerHook;

class OrderTemplateGuiName {
	/**
	 * Private so that the class serves only as a holder of constants.
	 */
	private OrderTemplateGuiName() {
	}

	/**
	 * Static final fields run their lookups once, in declaration order, during class
	 * initialization. The fields are never reassigned afterwards, so later localizer changes do
	 * not reach them.
	 */
	public static final String BOND = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Bond", "Bond");
	public static final String FUND = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Fund", "Fund");
	public static final String STOCK = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Stock", "Stock");
	public static final String FOREX = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Forex", "Forex");
	public static final String FUTURE = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Future", "Future");

	/**
	 * Names for multi-leg option strategies, listed after the single-leg entry.
	 */
	public static final String SINGLE = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Single", "Single");
	public static final String VERTICAL = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Vertical", "Vertical");
	/**
	 * The English text for BACKRATIO contains a slash, unlike its key suffix Backratio.
	 */
	public static final String BACKRATIO = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Backratio", "Back/Ratio");
	public static final String CALENDAR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Calendar", "Calendar");
	public static final String DIAGONAL = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Diagonal", "Diagonal");
	public static final String STRADDLE = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Straddle", "Straddle");
	public static final String STRANGLE = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Strangle", "Strangle");
	public static final String BUTTERFLY = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Butterfly", "Butterfly");
	public static final String CONDOR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Condor", "Condor");
	public static final String IRON_CONDOR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.IronCondor", "Iron Condor");
	public static final String VERTICAL_ROLL = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.VerticalRoll", "Vertical Roll");
	public static final String DOUBLE_CALENDAR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.DoubleCalendar", "Double Calendar");
	public static final String DOUBLE_DIAGONAL = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.DoubleDiagonal", "Double Diagonal");
	public static final String DOUBLE_STRADDLE_STRANGLE_SWAP = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.DoubleStraddleStrangleSwap", "Straddle/Strangle Swap");

	/**
	 * Names whose texts mention stock or a combo position.
	 */
	public static final String COVERED = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Covered", "Covered Stock");
	public static final String COLLAR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Collar", "Collar with Stock");
	public static final String COMBO = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Combo", "Collar/Synthetic (Combo)");

	/**
	 * The unbalanced variants reuse the English texts of the balanced strategies above, for
	 * example Butterfly, but have their own keys. In lookups, only the key tells the two apart.
	 */
	public static final String UNBALANCED_BUTTERFLY = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.UnbalancedButterfly", "Butterfly");
	public static final String UNBALANCED_CONDOR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.UnbalancedCondor", "Condor");
	public static final String UNBALANCED_IRON_CONDOR = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.UnbalancedIronCondor", "Iron Condor");
	public static final String UNBALANCED_VERTICAL_ROLL = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.UnbalancedVerticalRoll", "Vertical Roll");

	/**
	 * Standard stands apart from both the instrument and the strategy groups.
	 */
	public static final String STANDARD = LocalizerHook.getString_u("commonorder.orders.template.OrderTemplateGuiName.Standard", "Standard");
}
