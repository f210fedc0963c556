/*
 * Exposes a wrapped fundamental history column's field, period, period type, popup menu and
 * customization label through the position decorator by forwarding each call. No state is held
 * here: setPeriod and setPeriodType write straight into the wrapped column, so changes made from
 * the position table are seen by anything else holding that column, and the getters read back what
 * was set.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalHistory;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalHistoryColumn;
import com.fenvetro.tos.ui.user.fullquote.ColumnWithCustomInputs;

import org.jetbrains.annotations.NotNull;

/**
 * Position-related decorator for {@link FundamentalHistoryColumn} columns
 *
 */
class PositionFundamentalHistoryColumnDecorator extends PositionFundamentalEntityColumnDecorator
        implements FundamentalHistory, ColumnWithCustomInputs {
    protected PositionFundamentalHistoryColumnDecorator(FundamentalHistoryColumn parent) {
        super(parent);
    }

    @Override
    protected FundamentalHistoryColumn getParent() {
        return (FundamentalHistoryColumn) super.getParent();
    }

    @Override
    public @NotNull HistoryField getField() {
        return getParent().getField();
    }

    @Override
    public @NotNull HistoryPeriod getPeriod() {
        return getParent().getPeriod();
    }

    @Override
    public @NotNull HistoryPeriodType getPeriodType() {
        return getParent().getPeriodType();
    }

    @Override
    public void setPeriod(@NotNull HistoryPeriod period) {
        // The new period is stored only in the wrapped column; getPeriod reads it back from there.
        getParent().setPeriod(period);
    }

    @Override
    public void setPeriodType(@NotNull HistoryPeriodType periodType) {
        getParent().setPeriodType(periodType);
    }

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        // The popup is built by the wrapped column with the caller's context, so its actions act
        // on the wrapped column.
        return getParent().getPopup(cd);
    }

    @Override
    public String getCustomizationLabel() {
        return getParent().getCustomizationLabel();
    }
}
