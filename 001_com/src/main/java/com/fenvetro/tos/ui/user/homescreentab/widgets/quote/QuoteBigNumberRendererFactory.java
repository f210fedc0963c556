/*
 * Supplies renderers for the quote widget's big-ticker mode, where the value is already the symbol
 * string.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender.FullQuoteSingleValueRenderer;

import java.util.function.Function;

/**
 * Factory of {@link BigNumberRenderer}'s for "quote" widget in big ticker mode.
 */
class QuoteBigNumberRendererFactory extends DefaultBigNumberRendererFactory<String, String> {
  private final ContextDescriptor cd;

  public QuoteBigNumberRendererFactory(ContextDescriptor cd) {
    // The mapper returns values unchanged because they are already strings.
    super(t -> t, null);
    this.cd = cd;
  }

  @Override
  public BigNumberRenderer<String> createSingleValueRenderer() {
    // The single-value case is replaced by a full-quote renderer bound to this widget's context,
    // again with no value conversion.
    return new FullQuoteSingleValueRenderer<>(cd, Function.identity());
  }
}
