/*
 * Supplies the data holder for each FundamentalType; DerivativeFundamentalsProvider implements it
 * with a table built once, and holders such as HL2DataHolder read their inputs back through it.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public interface FundamentalDataProvider {

    IFundamentalDataHolder getSymbolPlot(FundamentalType fundamental);
}
