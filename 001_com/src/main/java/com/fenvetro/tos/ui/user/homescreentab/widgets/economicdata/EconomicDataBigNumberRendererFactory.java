/*
 * Supplies big-number renderers for values that are already strings, so the base factory gets an
 * identity mapping and the single-value renderer uses Function.identity() together with the
 * widget's context and a false flag.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender.FullQuoteSingleValueRenderer;

import java.util.function.Function;

/**
 * Factory that creates big number renderers for the economic data widget.
 */
class EconomicDataBigNumberRendererFactory extends DefaultBigNumberRendererFactory<String, String> {

	private final ContextDescriptor cd;

	public EconomicDataBigNumberRendererFactory(ContextDescriptor cd) {
		super(t -> t, null);
		this.cd =cd;
	}

	@Override
	public BigNumberRenderer<String> createSingleValueRenderer() {
		return new FullQuoteSingleValueRenderer<>(cd, Function.identity(), false);
	}

}
