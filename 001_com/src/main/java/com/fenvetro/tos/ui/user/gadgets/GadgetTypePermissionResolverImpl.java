/*
 * Resolves gadget permissions by handing the context to the permission check of the class behind
 * each of four gadget types.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffCentral;
import com.fenvetro.tos.ui.user.gadgets.describer.ChartDescriberGadget;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.phasescores.PhaseScoresGadget;

public class GadgetTypePermissionResolverImpl extends PropertyKey<GadgetTypePermissionResolver> implements GadgetTypePermissionResolver {
	public boolean isPermitted(ContextDescriptor cd, GadgetType gadgetType) {
		// Starts true, so any gadget type not named in the switch is permitted without a check.
		boolean result = true;

		switch (gadgetType) {
		case LIVE_VIDEO:
			result = TraderTVPanel.isPermitted(cd);
			break;
		case THINKSTUFF:
			result = ThinkStuffCentral.isThinkStuffFeedAllowed(cd);
			break;
		case PHASE_SCORES:
			result = PhaseScoresGadget.isPermitted(cd);
			break;
		case CHART_DESCRIBER:
			result = ChartDescriberGadget.isPermitted(cd);
			break;
		}

		return result;
	}
}
