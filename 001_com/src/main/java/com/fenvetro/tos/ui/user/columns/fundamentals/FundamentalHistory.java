/*
 * Exposes a history field with a mutable period and period type; FundamentalHistoryPopup reads
 * them when it is built and writes them back when it hides.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

import org.jetbrains.annotations.NotNull;

public interface FundamentalHistory {
    @NotNull HistoryField getField();

    @NotNull HistoryPeriod getPeriod();

    @NotNull HistoryPeriodType getPeriodType();

    void setPeriod(@NotNull HistoryPeriod period);

    void setPeriodType(@NotNull HistoryPeriodType periodType);
}
