/*
 * Shows one live quote field as a price display component by wiring a FullQuoteDisplayModel into
 * the PriceDisplayControl's value and color scheme. The constructor creates a child context
 * descriptor for the model and the action settings. A model listener pushes each change into
 * setValue and setColorSchemeGetter. When actions are enabled, the control registers itself as its
 * own action provider and passes context requests to the model.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.techchart.TosChartActionItem;

import java.awt.event.MouseEvent;

@SuppressWarnings("serial")
public class FullQuoteControl extends PriceDisplayControl implements ActionProvider {
	private final ContextDescriptor cd;
	private final FullQuoteDisplayModel model;
	
	public FullQuoteControl(ContextDescriptor parentCd, FullQuoteColoring colorIndex, boolean addPrefix, boolean actions) {
		cd = new ContextDescriptor(parentCd);
		model = new FullQuoteDisplayModel(cd, colorIndex, addPrefix);
		// The model's constructor has already run updateData before this listener exists, so its
		// first result reaches nobody; the explicit modelChanged call at the end of the
		// constructor covers that.
		model.addListener(this::modelChanged);
		if (actions) {
			ActionController.install(this, this);
			// Runs against the child descriptor created above rather than parentCd. The analyze
			// actions go into the SYMBOL group and the two chart order actions are hidden for this
			// context.
			relocateActions();
		}
		modelChanged();
	}
	
	public FullQuoteControl(ContextDescriptor cd, FullQuoteColoring colorIndex, boolean addPrefix) {
		this(cd, colorIndex, addPrefix, true);
	}
	
	public FullQuoteControl(ContextDescriptor cd, FullQuoteColoring colorIndex) {
		this(cd, colorIndex, true);
	}
	
	/**
	 * Copies both the formatted value and the color scheme getter on every model change, so text
	 * and color always come from the same quote.
	 */
	private void modelChanged() {
		setValue(model.getValue());
		setColorSchemeGetter(model.getColorScheme());
	}
	
	@Override
	public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
		return model.getActionContext(me, reason);
	}

	private void relocateActions() {
		ActionRegistry.relocateAction(cd, SymbolActionItem.ANALYZE_ASK, ActionGroup.SYMBOL, SymbolActionItem.ANALYZE_ASK.getWeight());
		ActionRegistry.relocateAction(cd, SymbolActionItem.ANALYZE_BID, ActionGroup.SYMBOL, SymbolActionItem.ANALYZE_ASK.getWeight());
		ActionRegistry.hideAction(cd, TosChartActionItem.TOS_CHART_ORDER_ASK);
		ActionRegistry.hideAction(cd, TosChartActionItem.TOS_CHART_ORDER_BID);
	}
}
