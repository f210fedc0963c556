/*
 * Exposes a wrapped fundamental info column's field, period, popup menu and customization label
 * through the position decorator by forwarding each call. State stays in the wrapped column only,
 * so setPeriod here changes that column directly and getPeriod reads it back from it.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalInfo;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalInfoColumn;
import com.fenvetro.tos.ui.user.fullquote.ColumnWithCustomInputs;

import org.jetbrains.annotations.NotNull;

/**
 * Position-related decorator for {@link FundamentalInfoColumn} columns
 *
 */
class PositionFundamentalInfoColumnDecorator extends PositionFundamentalEntityColumnDecorator
        implements FundamentalInfo, ColumnWithCustomInputs {
    protected PositionFundamentalInfoColumnDecorator(FundamentalInfoColumn parent) {
        super(parent);
    }

    @Override
    protected FundamentalInfoColumn getParent() {
        return (FundamentalInfoColumn) super.getParent();
    }

    @Override
    public @NotNull InfoField getField() {
        return getParent().getField();
    }

    @Override
    public @NotNull InfoPeriod getPeriod() {
        return getParent().getPeriod();
    }

    @Override
    public void setPeriod(@NotNull InfoPeriod period) {
        // Stored only in the wrapped column; this decorator keeps no copy of the period.
        getParent().setPeriod(period);
    }

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        return getParent().getPopup(cd);
    }

    @Override
    public String getCustomizationLabel() {
        return getParent().getCustomizationLabel();
    }
}
