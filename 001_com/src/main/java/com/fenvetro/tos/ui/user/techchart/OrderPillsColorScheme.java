/*
 * Interface supplying a ComponentColorScheme for each kind of order pill: high, preview and normal
 * variants for buy and for sell, plus a mixed scheme.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

/** Color scheme for OrderPill.
 *
 */
public interface OrderPillsColorScheme {

	ComponentColorScheme getHighBuyColorScheme();

	ComponentColorScheme getHighSellColorScheme();

	ComponentColorScheme getPreviewBuyColorScheme();

	ComponentColorScheme getPreviewSellColorScheme();

	ComponentColorScheme getBuyColorScheme();

	ComponentColorScheme getSellColorScheme();

	ComponentColorScheme getMixedColorScheme();

}
