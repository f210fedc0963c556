// Stand-in for the chart engine (com.fenvetro.toschart): the tick size and price format of a symbol.
package com.fenvetro.toschart.ticksize;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * Gives the price step of a symbol and the format its prices are shown in.
 */
public interface TickSizeProvider {
    /**
     * Takes both from the symbol alone: the tick size that {@link SymbolUtil} knows for it, and the
     * axis-label format of that tick size.
     */
    TickSizeProvider SYMBOL_BASED = new TickSizeProvider() {
        @Override
        public double getTickSize(String symbol) {
            return SymbolUtil.getTickSize(symbol);
        }

        @Override
        public DoubleFormat getPriceFormat(String symbol) {
            return DoubleFormatGroup.AXIS_LABEL.getFormat(getTickSize(symbol));
        }
    };

    double getTickSize(String symbol);

    DoubleFormat getPriceFormat(String symbol);
}
