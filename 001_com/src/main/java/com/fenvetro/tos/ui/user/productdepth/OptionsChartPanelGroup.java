/*
 * Builds and drives four OptionsChartPanels that share one model and one FullQuoteBetaAgent. There
 * is one panel for each combination of CALLS or PUTS with the true or false panel flag. The group
 * refreshes only the panels that are showing, unless the caller forces a refresh. It also fans out
 * visibility and look-and-feel updates to all four panels.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

import javax.swing.JPanel;

class OptionsChartPanelGroup {

	private final ContextDescriptor cd;
	/**
	 * Indexes 0 and 1 hold calls and 2 and 3 hold puts. Even indexes carry the true flag.
	 */
	private final OptionsChartPanel[] panels = new OptionsChartPanel[4];

	OptionsChartPanelGroup(ContextDescriptor cd, AbstractOptionsChartModel model) {
		this.cd = cd;
		FullQuoteBetaAgent fullQuoteBetaAgent = new FullQuoteBetaAgent(cd);
		panels[0] = UIName.set(new OptionsChartPanel(cd, fullQuoteBetaAgent, this, model, AbstractOptionsChartModel.OptionType.CALLS, true),
			"OptionsChartPanelGroup.1");
		panels[1] = UIName.set(new OptionsChartPanel(cd, fullQuoteBetaAgent, this, model, AbstractOptionsChartModel.OptionType.CALLS, false),
			"OptionsChartPanelGroup.2");
		panels[2] = UIName.set(new OptionsChartPanel(cd, fullQuoteBetaAgent, this, model,AbstractOptionsChartModel.OptionType.PUTS, true),
			"OptionsChartPanelGroup.3");
		panels[3] = UIName.set(new OptionsChartPanel(cd, fullQuoteBetaAgent, this, model, AbstractOptionsChartModel.OptionType.PUTS, false),
			"OptionsChartPanelGroup.4");
	}

	/**
	 * i must be between 0 and 3. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	OptionsChartPanel get(int i) {
		return panels[i];
	}

	FullQuote getFullQuote(String symbol) {
		return FullQuoteAgent.getFullQuote(cd, symbol);
	}

	void update(boolean needToForceUpdate) {
		for (OptionsChartPanel panel : panels) {
			// Panels that are not on screen are skipped to save work, unless the caller forces the
			// refresh.
			if (needToForceUpdate || panel.isShowing()) {
				panel.update();
			}
		}
	}

	void setVisible(boolean visible) {
		for (OptionsChartPanel panel : panels) {
			panel.setVisible(visible);
		}
		// The refresh is forced so every panel updates, whatever its showing state is right after
		// the visibility change.
		update(true);
	}
	
	void updateAllPanelsUI() {
		for(JPanel panel : panels) {
			LAFUtil.updateComponentTreeUI(panel);			
		}
	}
}
