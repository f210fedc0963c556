/*
 * Exposes an info field and a mutable info period, like FundamentalHistory but without a period
 * type.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;

import org.jetbrains.annotations.NotNull;

public interface FundamentalInfo {
    @NotNull InfoField getField();

    @NotNull InfoPeriod getPeriod();

    void setPeriod(@NotNull InfoPeriod period);
}
