/*
 * Sends active trader orders right away instead of opening order entry, because isSendImmediate
 * always returns true. The order editor controller still asks for confirmation whenever the base
 * send-immediate check for the context and mouse event is false. Instances come from the
 * side-based constructor or from the nested Builder, which takes the context descriptor up front.
 * The static factories build buy and sell items with the SIMPLE group template and their own order
 * origin action.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

/**
 * Active trader order item that sends orders without opening order entry.
 */
public class ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry extends ActiveTraderActionItemWithOrderGroupTemplate {

	public ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry(final ContextDescriptor cd,
			final OrderSide side) {
		// Only the SELL side sets the parent's reverse flag; any other side leaves it false.
		super(cd, side, side == OrderSide.SELL);
	}

	public <T extends Builder<T>> ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry(final Builder<T> builder) {
		super(builder);
	}


	@Override
	protected boolean isSendImmediate(ActionContext actionContext) {
		// always don't open order entry
		return true;
	}

	@Override
	protected OrderEditor.OrderEditorController getOrderEditorController() {
		return new OrderEditorControllerAdapter() {
			@Override
			public boolean needOrderConfirmation(ActionContext actionContext) {
				// Confirmation is the inverse of the base send-immediate check, so skipping order
				// entry does not by itself skip the confirmation step.
				return !SymbolOrderActionItem.isSendImmediate(actionContext.getContextDescriptor(), actionContext.getMouseEvent());
			}
		};
	}

	public static ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry getBuyOrderActionItem(ContextDescriptor cd) {
		return new Builder<>(cd)
			.setName(OrderSide.BUY.getGuiName())
			.setBuy()
			.setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
			.setOrderOriginAction(OrderOriginAction.BUY_ORDER)
			.build();
	}

	public static ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry getSellOrderActionItem(ContextDescriptor cd) {
		return new Builder<>(cd)
			.setName(OrderSide.SELL.getGuiName())
			.setSell()
			.setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
			.setOrderOriginAction(OrderOriginAction.SELL_ORDER)
			.build();
	}

	public static class Builder<T extends Builder<T>> extends ActiveTraderActionItemWithOrderGroupTemplate.Builder<T> {

		/**
		 * The descriptor is set here because the parent constructor copies it from the builder
		 * into its field; without it the built item would hold a null descriptor.
		 */
		public Builder(ContextDescriptor cd) {
			setContextDescriptor(cd);
		}

		@Override
		public ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry build() {
			return new ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry(this);
		}
	}
}
