/*
 * Decides how borrow availability and borrow rate are displayed for an instrument, with one
 * strategy per clearing setup. getViewStrategy picks the constant; then getBorrowLabel and
 * getBorrowRate read BorrowInfo through a supplier. The supplier is called only after the
 * instrument passes BorrowCentral.isApplicable.
 */
package com.fenvetro.tos.ui.user.borrow;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;

import java.util.function.Supplier;

public enum BorrowInfoViewStrategy {

    TDA_CLEARING(),
    /**
     * Always returns EMPTY, so no borrow label is ever shown for this clearing firm.
     */
    TDW_CLEARING() {
        @Override
        public BorrowLabel getBorrowLabel(Instrument instrument, Supplier<BorrowInfo> borrowInfoSupplier) {
            return BorrowLabel.EMPTY;
        }
    },
    DEFAULT() {
        @Override
        public BorrowLabel getBorrowLabel(Instrument instrument, Supplier<BorrowInfo> borrowInfoSupplier) {
            if (!BorrowCentral.isApplicable(instrument)) {
                return BorrowLabel.EMPTY;
            }
            final BorrowInfo borrow = borrowInfoSupplier.get();
            // Unlike the base method, missing info counts as HARD here, not EMPTY.
            if (borrow == null) {
                return BorrowLabel.HARD;
            }

            // Any amount that is not positive, including -1 for unknown, yields HARD.
            if (borrow.getMaxBorrowAmount() > 0) {
                return BorrowLabel.EASY;
            } else {
                return BorrowLabel.HARD;
            }
        }
    },
    SCHW_TDA_CLEARING() {
        @Override
        public String getBorrowRate(Instrument instrument, Supplier<BorrowInfo> borrowInfoSupplier) {
            if (!BorrowCentral.isApplicable(instrument)) {
                return "";
            }
            final BorrowInfo borrow = borrowInfoSupplier.get();
            if (borrow == null) {
                return "";
            }
            // A rate is shown only when the hard-to-borrow flag is set and a rate exists. The
            // value is negated before formatting, so a stored -2.5 is formatted from 2.5 and then
            // gets "%" appended.
            if (borrow.isHtbIndicator() && borrow.getBorrowRate() != null) {
                return DoubleFormat.DOUBLE3.format(borrow.getBorrowRate().doubleValue()*-1) + "%";
            } else {
                return "-";
            }

        }
    };

    public BorrowLabel getBorrowLabel(Instrument instrument, Supplier<BorrowInfo> borrowInfoSupplier) {
        if (!BorrowCentral.isApplicable(instrument)) {
            return BorrowLabel.EMPTY;
        }
        final BorrowInfo borrow = borrowInfoSupplier.get();
        //  -1 - Unknown value, 0 - Not able to borrow, int Max  - Unlimited, int max value  - Easy to borrow
        if (borrow == null) {
            return BorrowLabel.EMPTY;
        }

        // The hard-to-borrow flag takes priority over the amount, so a flagged instrument reads
        // HARD even when its max amount is positive.
        if (borrow.isHtbIndicator()) {
            return BorrowLabel.HARD;
        } else if (borrow.getMaxBorrowAmount() == -1) {
            return BorrowLabel.EMPTY;
        } else if(borrow.getMaxBorrowAmount() == 0) {
            return BorrowLabel.NOT_BORROW;
        } else if(borrow.getMaxBorrowAmount() == Integer.MAX_VALUE) {
            return BorrowLabel.EASY;
        } else if(borrow.getMaxBorrowAmount() > 0) {
            return BorrowLabel.EASY;
        } else {
            // Negative amounts other than -1 fall through to here.
            return BorrowLabel.EMPTY;
        }
    }

    public String getBorrowRate(Instrument instrument,
        Supplier<BorrowInfo> borrowInfoSupplier) {
        // The default for every strategy except SCHW_TDA_CLEARING, which overrides it.
        return "-";
    }

    public static BorrowInfoViewStrategy getViewStrategy(ContextDescriptor cd, ClearingFirm firm) {
        // The Schwab-user check runs before the firm checks, so such a user gets SCHW_TDA_CLEARING
        // whatever the firm is.
        if (SchwabAccountUtil.isSchwabUser(cd)) {
            return SCHW_TDA_CLEARING;
        }
        if (firm == ClearingFirm.TDA) {
            return TDA_CLEARING;
        }
        if (firm == ClearingFirm.TDW) {
            return TDW_CLEARING;
        }
        return DEFAULT;
    }

}
