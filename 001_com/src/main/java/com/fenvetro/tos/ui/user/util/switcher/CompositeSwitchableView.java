/*
 * Keeps several SwitchableViews in step. The master's position is the composite's position, and
 * each switch advances the master and then every slave. addSlave first cycles a new slave until
 * its position equals the master's.
 */
package com.fenvetro.tos.ui.user.util.switcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class allowing for synchronizing positions of several {@link SwitchableView}
 * Pass any switchableView as main argument and any number of other switcheView to constructor of this class.
 */
public class CompositeSwitchableView implements SwitchableView {

	private final SwitchableView masterView;
	private List<SwitchableView> slaveViews = new ArrayList<SwitchableView>();

	public CompositeSwitchableView(SwitchableView masterView, SwitchableView... slaveViews) {
		this.masterView = masterView;
		for(SwitchableView view : slaveViews) {
			addSlave(view);
		}
	}

	/**
	 * The slave joins the list before alignment, so it stays registered even when the exception is
	 * thrown. With the master at 2, a 3-view slave at 0 goes to 1, then 2, and stops. A 2-view
	 * slave goes 0, 1, 0, is back at its start, and throws.
	 */
	public void addSlave(SwitchableView slaveView) {
		slaveViews.add(slaveView);
		int masterPosition = getPosition();
		int originalSlavePosition = slaveView.getPosition();
		while(slaveView.getPosition() != masterPosition) {
			slaveView.switchView();
			if (slaveView.getPosition() == originalSlavePosition) {
				throw new IllegalStateException("SwitchableView can't take position " + masterPosition);
			}
		}

	}

	public void removeSlave(SwitchableView slaveView) {
		slaveViews.remove(slaveView);
	}

	public void clearSlaves() {
		slaveViews = new ArrayList<SwitchableView>();
	}

	@Override
	public void switchView() {
		masterView.switchView();
		for(SwitchableView sw : slaveViews) {
			sw.switchView();
		}
	}

	@Override
	public int getPosition() {
		return masterView.getPosition();
	}

	/**
	 * The master is a bare counter from 0 to size-1 that wraps on each switch; with a size of 0,
	 * switchView divides by zero.
	 */
	public static CompositeSwitchableView withDummyMasterView(final int size) {
		return new CompositeSwitchableView(new SwitchableView() {
			private int position;

			@Override
			public void switchView() {
				position = (position + 1) % size;
			}

			@Override
			public int getPosition() {
				return position;
			}
		});
	}
}
