/*
 * JLabel that holds the QuoteTrend read by SeahorseQuoteTrendControlUI when it paints; setTrend
 * only stores the value.
 */
package com.fenvetro.tos.ui.user.columns.trend;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.QuoteTrend;

import java.awt.Graphics;

import javax.swing.JLabel;

public class QuoteTrendControl extends JLabel {

	private QuoteTrend trend;


	public QuoteTrend getTrend() {
		return trend;
	}

	public void setTrend(QuoteTrend trend) {
		this.trend = trend;
	}


	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}


	@Override
	public void updateUI() {
		// A new delegate is built for the look and feel now current for this control, so colors
		// and spacing follow a look and feel change.
		setUI(new SeahorseQuoteTrendControlUI(LAFUtil.getCurrent(this)));
	}
}
