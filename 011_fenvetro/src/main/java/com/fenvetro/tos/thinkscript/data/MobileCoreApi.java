/*
 * A CoreApiImpl built on StrategyConfiguration.MOCK. Its symbol comes from setSymbolName, and it
 * delegates tick sizes to an injected provider. The no-argument constructor uses
 * TickSizeProvider.SYMBOL_BASED.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import org.jetbrains.annotations.NotNull;

public class MobileCoreApi extends CoreApiImpl {
    @NotNull
    private final TickSizeProvider tickSizeProvider;
    private String symbolName;

    public MobileCoreApi() {
        this(TickSizeProvider.SYMBOL_BASED);
    }

    public MobileCoreApi(TickSizeProvider tickSizeProvider) {
        super(StrategyConfiguration.MOCK);
        // Rejects a null provider at construction rather than at the first getTickSize call.
        if (tickSizeProvider == null) throw new NullPointerException("tickSizeProvider");
        this.tickSizeProvider = tickSizeProvider;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getSymbol() {
        // setSymbolName must be called with a non-null name before this; otherwise it throws.
        if (symbolName == null)
            throw new NullPointerException("symbol name should be assigned");

        return symbolName;
    }

    public String toString() {
        return "MobileCoreApi";
    }

	@Override
	public double getTickSize(String symbol) {
		return tickSizeProvider.getTickSize(symbol);
	}
}
