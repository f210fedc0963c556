/*
 * Receives an agent's subscribed rates that were just recomputed.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.ConversionRate;

import java.util.Set;

public interface ConversionRateListener {

	void conversionRateUpdated(Set<ConversionRate> updated);

}
