/*
 * Normalises composite futures-spread symbols against the spreads the agent already knows. A
 * spread symbol is kept if it is known, replaced by its reversed-leg form if that form is known,
 * and otherwise returned without its first character. Symbols that are not spreads, that fail to
 * parse, or whose root has no spreads received yet are returned unchanged.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.List;

public class FuturesSpreadTransformer implements SymbolTransformer {

    private final FuturesSpreadAgent futuresSpreadAgent;

    public FuturesSpreadTransformer(FuturesSpreadAgent futuresSpreadAgent) {
        this.futuresSpreadAgent = futuresSpreadAgent;
    }

    @Override
    public String transform(String symbol) {
        try {
            CompositeSymbol cs = CompositeSymbol.parseSymbol(symbol);
            if (cs == null || !cs.isTrueComposite() || !cs.isFuturesSpread())
                return symbol; // do not transform

            List<String> legs = cs.getSymbols();

            // Whether spreads have arrived is checked only for the root of the first leg.
            if (!futuresSpreadAgent.isSpreadsAlreadyReceived(SymbolUtil.getFuturesRootSymbol(legs.get(0))))
                return symbol; // spreads for this root are not known yet

            if (futuresSpreadAgent.isSpreadExist(symbol, legs))
                return symbol; // leave as is

            String reversed = getSymbolFromReversedLegs(legs);
            if (futuresSpreadAgent.isSpreadExist(reversed, legs))
                return reversed; // use reversed symbol

            // Relies on the composite symbol starting with "=", so "=A-B" becomes "A-B".
            return symbol.substring(1); // remove starting "="
        } catch (IllegalArgumentException e) {
            // parsing exception - symbol is not composite
            return symbol;
        }
    }

    private static String getSymbolFromReversedLegs(List<String> legs) {
        StringBuilder sb = new StringBuilder();
        // Legs [A, B, C] build "-C-B-A", and substring(1) drops the first dash, giving "=C-B-A".
        for (int i = legs.size() - 1; i >= 0; i--)
            sb.append('-').append(legs.get(i));
        return '=' + sb.substring(1);
    }

}
