// Stand-in for the chart engine (com.fenvetro.toschart): the keys of the values of a symbol's bars.
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;

public final class SymbolUtil {
    public static final DoubleKey OPEN = new DoubleKey("open");
    public static final DoubleKey HIGH = new DoubleKey("high");
    public static final DoubleKey LOW = new DoubleKey("low");
    public static final DoubleKey CLOSE = new DoubleKey("close");
    public static final DoubleKey VOLUME = new DoubleKey("volume");

    private SymbolUtil() {
    }
}
