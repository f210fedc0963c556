/*
 * Upper-cases ticker text unless its only lowercase letters are r, p or w. Composite symbols get
 * the same treatment for each component, and then every space is removed.
 */
package com.fenvetro.tos.thinkscript.request;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import org.jetbrains.annotations.NotNull;

public class SymbolFormat {
    private SymbolFormat() {}

    public static String normalizeSymbolName(String symbol) {
        boolean needsToTransform = true;
        //If symbol name contains r or p or w we don't need to change it
        //because it might be a regional equity/index option or weekly contract
        //Symbol <reg_prefix_r><base_symbol><delim><year_letter><month_letter><day_code><p|c><strike_price> Example: .:DEQSK5.3D
        for (int i = 0; i < symbol.length(); i++) {
            char c = symbol.charAt(i);
            // Any other lowercase letter forces upper-casing and ends the scan. For example,
            // "aapl" becomes "AAPL" and "wa" becomes "WA", while "/ESrZ" stays as it is.
            if (c == 'r' || c == 'p' || c == 'w') {
                needsToTransform = false;
            } else if (Character.isLowerCase(c)) {
                needsToTransform = true;
                break;
            }
        }
        return needsToTransform ? symbol.toUpperCase() : symbol;
    }

    @NotNull
    public static String normalizeCompositeSymbolName(String symbol) {
        StringBuilder result = new StringBuilder(symbol);
        CompositeCandleSymbol compositeCandleSymbol = CompositeCandleSymbol.parseComposite(symbol);
        for (int i = 0; i < compositeCandleSymbol.getComponentCount(); i++) {
            String oldName = compositeCandleSymbol.getBaseComposite().getSymbol(i);
            String newName = normalizeSymbolName(oldName);
            if (!oldName.equals(newName)) {
                // Each occurrence of the old component name is overwritten in place, and the
                // search resumes just after the replaced text.
                int j = result.indexOf(oldName);
                int len = newName.length();
                while (j != -1) {
                    result.replace(j, j + len, newName);
                    j = result.indexOf(oldName, j + len);
                }
            }
        }

        int j = 0;
        // j isn't advanced after a deletion, so runs of consecutive spaces are removed as well.
        while ((j = result.indexOf(" ", j)) != -1) {
            result.deleteCharAt(j);
        }

        return result.toString();
    }
}
