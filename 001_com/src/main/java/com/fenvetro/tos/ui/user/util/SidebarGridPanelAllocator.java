/*
 * Keeps one shared sidebar visibility flag for all cells of a grid. A property bound on the
 * context holds the flag. A listener pushes its value to every cell, and each new cell starts from
 * it. After reconfiguration the flag is recomputed from the cells, so one visible sidebar turns it
 * on for the whole grid.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.centrals.SingleUserConfigurationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

/*
 * Grid panel allocator whose cells share a common sidebar visibility state.
 */
public class SidebarGridPanelAllocator extends GridPanelAllocator {
	static final PropertyKey<Boolean> OVERALL_SHOW_SIDEBAR = new AlwaysFirePropertyKey<>(Boolean.class, false);

	public SidebarGridPanelAllocator(ContextDescriptor cd, GadgetType defaultGadgetType, String confPrefix, int defaultRowCount, int defaultColCount, TradeGadgetConfig tradeGadgetConfig) {
		super(cd, defaultGadgetType, confPrefix, defaultRowCount, defaultColCount, tradeGadgetConfig);
		cd.bind(OVERALL_SHOW_SIDEBAR);
		// make sure false->true state will be produced on load
		OVERALL_SHOW_SIDEBAR.setValue(cd, true);
		cd.addAndFireListener(OVERALL_SHOW_SIDEBAR, new PropertyListener() {
			@Override
			public void propertyFired(PropertyKey<?> property) {
				// Any value other than Boolean.TRUE, including null, hides the sidebar in every
				// cell.
				bulkSetSidebarActive(Boolean.TRUE.equals(OVERALL_SHOW_SIDEBAR.getValue(cd)));
			}

			private void bulkSetSidebarActive(boolean active) {
				for (CellPanel cell: cells) {
					cell.setSideBarActive(active);
				}
			}
		});
	}

	@Override
	public void init(Initializer initializer) {
		super.init(initializer);
		// Sets true again after the base initialization, so the flag is reapplied to the cells
		// present at that point.
		OVERALL_SHOW_SIDEBAR.setValue(cd, true);
	}

	@Override
	protected GridMenuHelper createGridMenuHelper(ContextDescriptor cd, UserConfigurationType gridSet, SingleUserConfigurationListener userConfigurationListener, ScreenshotBuilder gridScreenshotBuilder, UserStudiesChecker userStudiesChecker) {
		// Always passes GRID_SET, whatever gridSet is given.
		return new CustomizationItemGridMenuHelper(cd, UserConfigurationType.GRID_SET, userConfigurationListener, gridScreenshotBuilder, userStudiesChecker);
	}

	@Override
	public void configure(int rowCount, int colCount, Preferences node) {
		super.configure(rowCount, colCount, node);
		// Deferred with Threads.invokeLater, so it reads the cells' sidebar state after the
		// configuration has been applied. For example, three cells with one sidebar showing set
		// the flag to true, which the listener then applies to all three.
		Threads.invokeLater(new Runnable() {
			@Override
			public void run() {
				OVERALL_SHOW_SIDEBAR.setValue(cd, isSomeSidebarActive());
			}

			private boolean isSomeSidebarActive() {
				for (CellPanel cell: cells)
					if (cell.isSideBarActive())
						return true;
				return false;
			}
		});
	}

	@Override
	protected CellPanel createCellPanel() {
		// Each cell gets its own context derived from this one and takes the current flag as its
		// starting sidebar state.
		return new CellPanel(new ContextDescriptor(cd), this, null, tradeGadgetConfig, OVERALL_SHOW_SIDEBAR.getValue(cd));
	}
}
