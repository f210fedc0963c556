package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

import java.util.List;

/**
 * The ActionItem for active trader order. Takes its order group template from the AT configuration
 * and rejects OCO groups for composite symbols.
 */
public class ActiveTraderActionItemWithOrderGroupTemplate extends ActiveTraderActionItem {

	public static Builder<? extends Builder<?>> builder() {
		return new Builder<>();
	}

	public ActiveTraderActionItemWithOrderGroupTemplate(final ContextDescriptor cd,
			final OrderSide side, final boolean isSell) {
		// The builder sets no context descriptor, so this constructor assigns cd itself after
		// super returns.
		super(builder()
			.setName(side.getGuiName())
			.setReverse(isSell));
		this.cd = cd;
	}

	protected ActiveTraderActionItemWithOrderGroupTemplate(final Builder<?> builder) {
		super(builder);
		// Null unless setContextDescriptor was called on the builder.
		this.cd = builder.contextDescriptor;
	}

	@Override
	public OrderGroupTemplateInterface getOrderGroupTemplate(FullQuoteEntity fqe) {
		// With no AT configuration for this context, the template falls back to the builder's
		// value, which is SIMPLE by default.
		if (ATConfigurationModel.KEY.getValue(cd) == null) {
			return super.getOrderGroupTemplate(fqe);
		}
		// TTL comes from the quote's template order and falls back to DAY when either the template
		// order or its TTL is null.
		return ATConfigurationModel.KEY.getValue(cd).getOrderGroupTemplate(cd, getOrderType(cd, fqe),
			fqe.getTemplateOrder() != null && fqe.getTemplateOrder().getTTL() != null ? fqe.getTemplateOrder().getTTL() : OrderTTL.DAY);
	}

	public static void init(final ContextDescriptor cd) {
		cd.bind(ORDER_TAG);
	}

	/**
	 * Checks OCO conflict for composite symbols: a group of several orders
	 * cannot be created for a composite symbol.
	 * Rest of rules are the base rules.
	 * @return null if item can execute given symbol data and non empty name otherwise
	 */
	@Override
	protected String checkComposite(ContextDescriptor cd, InstrumentSource is, FullQuoteEntity fqe) {
		// Base rule failures win and their message is returned unchanged.
		String checkComposite = super.checkComposite(cd, is, fqe);
		if (checkComposite != null) {
			return checkComposite;
		}
		// Assumes every template returned here is an OrderGroupTemplate; any other implementation
		// throws ClassCastException.
		OrderGroupTemplate orderGroupTemplate = (OrderGroupTemplate) getOrderGroupTemplate(fqe);
		List<String> symbols = fqe.getCompositeSymbols();
		// Rejects only when both counts exceed one, e.g. 2 symbols and 2 orders. One symbol, or a
		// single-order template, passes.
		return symbols.size() > 1 && orderGroupTemplate.getOrdersCount() > 1 ? CANNOT_CREATE_AN_OCO_GROUP : null;
	}

	public static final String CANNOT_CREATE_AN_OCO_GROUP =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderActionItemWithOrderGroupTemplate.CannotCreateAnOcoGroup", "Cannot create an OCO group for composite symbol");

	private final ContextDescriptor cd;

	public static class Builder<T extends Builder<T>> extends SymbolOrderActionItem.Builder<T> {

		private ContextDescriptor contextDescriptor;

		public Builder() {
			// Items built without an explicit template get the single-order template.
			orderGroupTemplate = OrderGroupTemplate.SIMPLE;
		}

		public T setContextDescriptor(ContextDescriptor contextDescriptor) {
			this.contextDescriptor = contextDescriptor;
			return getThis();
		}

		@Override
		protected T getThis() {
			// Unchecked cast; it holds only while each subclass declares T as its own builder
			// type.
			return (T) this;
		}

		@Override
		public ActiveTraderActionItemWithOrderGroupTemplate build() {
			return new ActiveTraderActionItemWithOrderGroupTemplate(this);
		}
	}
}
