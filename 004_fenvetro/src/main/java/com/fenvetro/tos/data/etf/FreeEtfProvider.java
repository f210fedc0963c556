package com.fenvetro.tos.data.etf;

import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.enums.ClearingFirm;

/**
 * A common interface which defines basic methods for working with free etf list
 */
public interface FreeEtfProvider {

    /**
     * Returns a flag indicating whether the symbol is a free ETF
     * @param symbol a symbol which is checked
     * @param clearingFirm a clearing firm to check the symbol for
     * @return '<tt>true</tt>' if symbol is free from commission
     */
    boolean isFreeEtf(String symbol, ClearingFirm clearingFirm);

    /**
     * Returns free etf configuration
     */
    FreeEtfSymbolsConfiguration getFreeEtfSymbolsConfiguration();

    /**
     * Returns a flag indicating whether the symbol has 30 days non marginable period
     * @param symbol a symbol which is checked
     * @param clearingFirm a clearing firm to check the symbol for
     * @return '<tt>true</tt>' if symbol is non marginable
     */
    boolean is30DaysNonMarginable(String symbol, ClearingFirm clearingFirm);
}
