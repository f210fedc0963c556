/*
 * Orders quotes by symbol text, ignoring one leading dot, with mult scaling the result so -1
 * reverses order.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;

import java.util.Comparator;

public class ScannerSymbolComparator implements Comparator<FullQuoteEntity> {
    private final int mult;

    public ScannerSymbolComparator(int mult) {
        this.mult = mult;
    }

    @Override
    public int compare(FullQuoteEntity q1, FullQuoteEntity q2) {
        String s1 = q1.getSymbol();
        if (s1.charAt(0) == '.') {
            s1 = s1.substring(1);
        }
        String s2 = q2.getSymbol();
        if (s2.charAt(0) == '.') {
            s2 = s2.substring(1);
        }
        // Example: ".SPX" versus "AAPL" compares "SPX" with "AAPL", positive when mult is 1; an
        // empty symbol makes charAt throw.
        return mult * s1.compareTo(s2);
    }

}
