/*
 * Embeds a ChartGadget that shares this gadget's context and is built with a reduced chart
 * behaviour; the root container and context descriptor both come from that chart. Settings are
 * read from a preferences sub-node named by the chart's layout, falling back to the given node,
 * and defaults from reset are used when no saved configuration exists. reset creates the charting
 * if needed and sets several chart display options according to whether the parent window is
 * detached.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderCancelAllAtPrice;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.model.Commands;

import java.awt.Dimension;
import java.util.EnumSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * The quick chart gadget.
 */
public class QuickChartGadget extends SymbolSelectorGadget implements Resettable {
	private static final float MINIMUM_HEIGHT_FS = 11;
	private static final float DEFAULT_HEIGHT_FS = 17;

	/**
	 * Enables every chart feature except MY_TOOLS.
	 */
	private static final ChartBehaviour QUICK_CHART_BEHAVIOUR = new ChartBehaviour(300, 80, 2.5,
		EnumSet.complementOf(EnumSet.of(ChartFeature.MY_TOOLS)));

	private final boolean parentIsDetached;
	private final ChartGadget chartGadget;

	public QuickChartGadget(ContextDescriptor parentCD, boolean parentIsDetached) {
		super(parentCD, GadgetType.QUICK_CHART, true);
		this.parentIsDetached = parentIsDetached;
		// The charting binding and the at-price cancel action are set up on the shared context
		// before the chart gadget is built on it.
		cd.bind(ChartGadget.CHARTING);
		ActionRegistry.registerAction(cd, SymbolActionItem.AT_PRICE_CANCEL, new ActiveTraderCancelAllAtPrice());

		chartGadget = new ChartGadget(cd) {
			@Override
			protected TosChartingBuilder getChartingBuilder(ContextDescriptor cd) {
				return new TosChartingBuilder(cd, this, "default", isStandalone(), QUICK_CHART_BEHAVIOUR);
			}

			// Left empty so the embedded chart does not bind its own symbol property.
			@Override
			protected void bindSymbolProperty() {
				// do nothing
			}
		};
	}

	public JComponent getRootContainer() {
		return chartGadget.getRootContainer();
	}

	public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
		return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
	}

	public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
		return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
	}

	@Override
	public void configure(Preferences node) {
		chartGadget.configure(node);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		Preferences node1 = node.node(chartGadget.getLayoutName());
		// An empty sub-node means the settings sit directly on the given node; without
		// CONFIGURATION_PROPERTY there is nothing to load, so reset supplies the defaults.
		node1 = node1.isEmpty() ? node : node1;
		if (node1.get(PreferencesConstants.CONFIGURATION_PROPERTY, null) == null) {
			reset();
		} else {
			chartGadget.configure(node1);
		}
	}

	@Override
	public void reset() {
		// Builds the charting only when it is missing: configure(null) runs first if the chart was
		// never created, then initializeExternal.
		if (chartGadget.getCharting() == null) {
			if (!chartGadget.isCreated()) {
				chartGadget.configure(null);
			}

			chartGadget.initializeExternal();
		}

		Commands charting_commands = chartGadget.getContext().getCommands();
		// Inside an attached parent the expiration Friday, video, corporate action and bubble
		// marks are hidden and volume is overlapped; when detached each of these setters gets
		// false. Open interest is turned off either way.
		boolean is_built_in = !parentIsDetached;
		charting_commands.setExpFridayHide(is_built_in);
		charting_commands.setOverlappedVolume(is_built_in);
		charting_commands.setVideoHide(is_built_in);
		charting_commands.setCorpActionsHide(is_built_in);
		charting_commands.setBubblesHide(is_built_in);
		charting_commands.setShowOpenInterest(false);
	}

	@Override
	@NonNls
	public String getLayoutName() {
		// Fixed name for this gadget, distinct from the chart's own layout name used in
		// loadConfiguration.
		return "QUICK_CHART_GADGET";
	}

	@Override
	public ContextDescriptor getContextDescriptor() {
		return chartGadget.getContextDescriptor();
	}

}
