/*
 * Holds words for numeric limits and special values (min, max, not available, infinity), each
 * fetched once through LocalizerHook.getString_u when the class initializes.
 */
package com.fenvetro.tos.ui.user.util.text;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Numeric {
    private Numeric() {
    }

    public static final String MIN = LocalizerHook.getString_u("clientbase.util.text.Numeric.Min", "min");
    public static final String MAX = LocalizerHook.getString_u("clientbase.util.text.Numeric.Max", "max");
    public static final String N_A = LocalizerHook.getString_u("clientbase.util.text.Numeric.NA", "N/A");
    public static final String INFINITY =
            LocalizerHook.getString_u("clientbase.util.text.Numeric.Infinity", "Infinity");

}
