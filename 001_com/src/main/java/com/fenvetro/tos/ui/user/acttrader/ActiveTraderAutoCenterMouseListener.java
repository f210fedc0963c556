/*
 * Turns off auto-centering in the active trader configuration while the mouse is over the listened
 * component, and turns it back on when the mouse leaves. With no configuration bound to the
 * descriptor, both events do nothing.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActiveTraderAutoCenterMouseListener extends MouseAdapter {

	private final ContextDescriptor cd;

	public ActiveTraderAutoCenterMouseListener(ContextDescriptor cd) {
		this.cd = cd;
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
		if (model == null)
			return;
		model.setAutoCenter(false);
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
		if (model == null)
			return;
		model.setAutoCenter(true);
	}

}
