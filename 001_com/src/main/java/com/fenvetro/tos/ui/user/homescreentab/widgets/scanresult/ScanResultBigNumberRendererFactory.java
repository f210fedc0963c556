package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender.FullQuoteSingleValueRenderer;

/**
 * Factory for renderers for Scan result widget. Handles:
 * <ul>
 *     <li>single value: renders the quote titled by its symbol;</li>
 *     <li>multi value: renders last, net change and percent change in one row.</li>
 * </ul>
 */
public class ScanResultBigNumberRendererFactory extends DefaultBigNumberRendererFactory<String, FullQuote> {
    private final ContextDescriptor cd;

    public ScanResultBigNumberRendererFactory(ContextDescriptor cd) {
        super(t -> t, null);
        this.cd = cd;
    }

    @Override
    public BigNumberRenderer<FullQuote> createSingleValueRenderer() {
        // The title comes from the quote's symbol. A null quote gives a null title instead of
        // failing.
        return new FullQuoteSingleValueRenderer<>(cd, fq -> fq != null ? fq.getSymbol() : null);
    }

    @Override
    public BigNumberRenderer<FullQuote> createMultiValueRenderer() {
        return new ScanResultMultiValueRenderer(cd);
    }
}
