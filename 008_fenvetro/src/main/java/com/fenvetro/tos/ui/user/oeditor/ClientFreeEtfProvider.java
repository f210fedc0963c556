/*
 * Answers free-ETF questions for one client context. The symbol configuration is read once at
 * construction, while the two centrals are looked up in the context on every call. Each check
 * returns false when its central is not bound.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableCentral;
import com.fenvetro.tos.ui.user.pcontext.FreeEtfSymbolsConfigurationProperty;

public class ClientFreeEtfProvider implements FreeEtfProvider {
    private final ContextDescriptor cd;
    private final FreeEtfSymbolsConfiguration freeEtfSymbolsConfiguration;

    public ClientFreeEtfProvider(ContextDescriptor cd) {
        this.cd = cd;
        // Fetched once here and then returned unchanged by the getter.
        this.freeEtfSymbolsConfiguration = FreeEtfSymbolsConfigurationProperty.getFreeEtfSymbolsConfiguration(cd);
    }

    public boolean isFreeEtf(String symbol, ClearingFirm firm) {
        FreeEtfSymbolsCentral central = FreeEtfSymbolsCentral.KEY.getValue(cd);
        // The central takes the firm first and the symbol second, the reverse of this method's
        // parameters.
        return central != null && central.isFreeEtf(firm, symbol);
    }

    public FreeEtfSymbolsConfiguration getFreeEtfSymbolsConfiguration() {
        return freeEtfSymbolsConfiguration;
    }

    @Override
    public boolean is30DaysNonMarginable(String symbol, ClearingFirm firm) {
        FreeEtfSymbolsMarginableCentral central = FreeEtfSymbolsMarginableCentral.KEY.getValue(cd);
        return central != null && central.is30DayNonMarginable(firm, symbol);
    }
}
