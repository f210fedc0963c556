/*
 * Callback given TrefisModel's formatter on registration and whenever the selection changes.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;

public interface ValueFormatterListener {
    void updateFormatter(ValueFormatter sankeyValueFormatter);
}
