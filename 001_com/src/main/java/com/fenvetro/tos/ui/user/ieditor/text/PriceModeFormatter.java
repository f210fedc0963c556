/*
 * Describes the price mode of an order being edited (locked, unlocked, linked or unlinked) as a
 * localized note. It speaks only for an editable OrderDataNode. The order type decides which price
 * rule row is inspected, OrderDataNodeEditingModel reports that row's mode, and the mode together
 * with the row picks one of eight fixed texts. Every other case yields an empty string.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.util.OrderEditingModel;

/**
 * This class is responsible for the order price mode (locked, unlocked, linked or unlinked) text description.
 */
class PriceModeFormatter {

	/**
	 * The eight texts form limit/stop pairs that differ only in which price control they mention;
	 * formatDescription picks the stop text whenever the inspected row is not row zero.
	 */
	private static final String LOCKED_LIMIT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.LockedLimitDescription", "Note that " +
			"order price is at 'locked' mode (closed padlock icon after the Limit price control from the top section). " +
			"It means that order price is not automatically changed within every new quote on the instrument while " +
			"the order is being edited. That price mode is available only when order uses absolute price (price link " +
			"is MAN or undefined).");
	private static final String LOCKED_STOP_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.LockedStopDescription", "Note that " +
			"order price is at 'locked' mode (closed padlock icon after the Stop price control from the top section). " +
			"It means that order price is not automatically changed within every new quote on the instrument while " +
			"the order is being edited. That price mode is available only when order uses absolute price (price link " +
			"is MAN or undefined).");
	private static final String UNLOCKED_LIMIT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.UnlockedLimitDescription", "Note that " +
			"order price is at 'unlocked' mode (opened padlock icon after the Limit price control from the top section). " +
			"It means that order price is automatically changed within every new quote on the instrument while " +
			"the order is being edited. That price mode is available only when order uses absolute price (price link " +
			"is MAN or undefined).");
	private static final String UNLOCKED_STOP_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.UnlockedStopDescription", "Note that " +
			"order price is at 'unlocked' mode (opened padlock icon after the Stop price control from the top section). " +
			"It means that order price is automatically changed within every new quote on the instrument while " +
			"the order is being edited. That price mode is available only when order uses absolute price (price link " +
			"is MAN or undefined).");
	/**
	 * The linked and unlinked texts list when those modes are available, but only as explanation;
	 * the mode itself always comes from OrderDataNodeEditingModel.
	 */
	private static final String LINKED_LIMIT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.LinkedLimitDescription", "Note that " +
			"order price is at 'linked' mode (chain icon after the Limit price control from the top section). " +
			"It means that order price is linked to the base triggered order price. I.e. order price is automatically " +
			"adjusted every time base triggered order price changes. That price mode is available only when order has " +
			"a base triggered order, base triggered order price is known at the moment (its price link is MAN or " +
			"undefined or base triggered order itself is linked to another order) and current order doesn't use " +
			"absolute price (its price link is defined and is not MAN).");
	private static final String LINKED_STOP_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.LinkedStopDescription", "Note that " +
			"order price is at 'linked' mode (chain icon after the Stop price control from the top section). " +
			"It means that order price is linked to the base triggered order price. I.e. order price is automatically " +
			"adjusted every time base triggered order price changes. That price mode is available only when order has " +
			"a base triggered order, base triggered order price is known at the moment (its price link is MAN or " +
			"undefined or base triggered order itself is linked to another order) and current order doesn't use " +
			"absolute price (its price link is defined and is not MAN).");
	private static final String UNLINKED_LIMIT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.UnlinkedLimitDescription", "Note that " +
			"order price is at 'unlinked' mode (broken chain icon after the Limit price control from the top section). " +
			"It means that order price is not linked to the base triggered order price but may be switched to the " +
			"'linked' state (the price is automatically adjusted every time base triggered order price changes). That price " +
			"mode is available only when order has a base triggered order, base triggered order price is known at the " +
			"moment (its price link is MAN or undefined or base triggered order itself is linked to another order) " +
			"and current order doesn't use absolute price (its price link is defined and is not MAN).");
	private static final String UNLINKED_STOP_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.PriceModeFormatter.UnlinkedStopDescription", "Note that " +
			"order price is at 'unlinked' mode (broken chain icon after the Stop price control from the top section). " +
			"It means that order price is not linked to the base triggered order price but may be switched to the " +
			"'linked' state (the price is automatically adjusted every time base triggered order price changes). That price " +
			"mode is available only when order has a base triggered order, base triggered order price is known at the " +
			"moment (its price link is MAN or undefined or base triggered order itself is linked to another order) " +
			"and current order doesn't use absolute price (its price link is defined and is not MAN).");

	/**
	 * Makes text description for the order price mode. For an order of {@code STOP} type the stop price
	 * mode is described, otherwise the limit price mode. An empty string is returned if the order is not
	 * editable, is not an {@link OrderDataNode} or has no price mode.
	 *
	 * @param order    The edited order.
	 * @param editable If {@code false} an empty string is returned.
	 * @return The price mode description or an empty string.
	 */
	public static String formatDescription(OrderData order, boolean editable) {
		// Both checks guard the cast below; a non-editable order, or one that is plain OrderData,
		// returns "" without consulting the editing model.
		if (editable && order instanceof OrderDataNode) {
			// A STOP order inspects its last price rule row, and every other order inspects row
			// zero. If OrderEditingModel reports 2 rows for a STOP order, the offset is 1 and the
			// stop texts follow. If it reports 1 row, the offset is 0 and the limit texts are
			// chosen even for a stop.
			final int offset = order.getType() == OrderType.STOP ?
					OrderEditingModel.getInstance(order).getLinkPriceRulesRowsCount() - 1 : 0;
			// The offset selects the price rule row whose mode is read.
			final OrderPriceMode priceMode = OrderDataNodeEditingModel.getPriceMode(((OrderDataNode) order), offset);
			// A switch on a null enum throws NullPointerException, so this check must come before
			// it.
			if (priceMode != null) {
				// The wording depends on the offset rather than directly on the order type, so it
				// follows the row that was actually read. There is no default branch: any other
				// mode value leaves the switch and falls through to the empty result.
				switch (priceMode) {
				case LOCKED:
					return offset == 0 ? LOCKED_LIMIT_DESC : LOCKED_STOP_DESC;
				case UNLOCKED:
					return offset == 0 ? UNLOCKED_LIMIT_DESC : UNLOCKED_STOP_DESC;
				case LINKED:
					return offset == 0 ? LINKED_LIMIT_DESC : LINKED_STOP_DESC;
				case UNLINKED:
					return offset == 0 ? UNLINKED_LIMIT_DESC : UNLINKED_STOP_DESC;
				}
			}
		}
		// Reached for every case not returned above, letting callers leave the note out when it is
		// empty.
		return "";
	}
}
