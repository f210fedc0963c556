package com.fenvetro.tos.orders.shortsell;

import com.fenvetro.tos.data.borrow.BorrowInfo;

/**
 * An enum describing what borrow conditions are checked for a short sale.
 */
public enum RestrictionTemplate {
    /**
     * Templates are not exclusive: a nonzero max borrow with the quantity within it matches both
     * this and ETB_BELOW_THRESHOLD. Example: max 12000 and qty 5000 match both, while max 8000
     * matches only the latter.
     */
    ETB_HIGH_AVAILABILITY {
        @Override
        public boolean applies(BorrowInfo borrowInfo, double short_qty) {
            return borrowInfo != null
                    && borrowInfo.getMaxBorrowAmount() >= BORROW_THRESHOLD10K
                    && short_qty <= borrowInfo.getMaxBorrowAmount();
        }
    }, ETB_BELOW_THRESHOLD {
        @Override
        public boolean applies(BorrowInfo borrowInfo, double short_qty) {
            // No 10000 check is made here. Any nonzero max borrow that covers the quantity
            // matches.
            return borrowInfo != null
                    && borrowInfo.getMaxBorrowAmount() != 0
                    && short_qty <= borrowInfo.getMaxBorrowAmount();
        }
    }, ETB_ABOVE_THRESHOLD {
        @Override
        public boolean applies(BorrowInfo borrowInfo, double short_qty) {
            // A max borrow of -1 is nonzero, so it matches this along with UNDEFINED for any
            // quantity above -1.
            return borrowInfo != null
                    && borrowInfo.getMaxBorrowAmount() !=  0
                    && short_qty > borrowInfo.getMaxBorrowAmount();
        }
    }, HTB_INDICATOR {
        @Override
        public boolean applies(BorrowInfo borrowInfo, double short_qty) {
            return borrowInfo != null && borrowInfo.isHtbIndicator();
        }
    }, UNDEFINED {
        @Override
        public boolean applies(BorrowInfo borrowInfo, double short_qty) {
            // A null borrow info or a max of -1 both count as unknown availability.
            return borrowInfo == null || borrowInfo.getMaxBorrowAmount() == -1;
        }
    };

    /** A threshold amount of 10000 */
    public static final int BORROW_THRESHOLD10K = 10000;

    /**
     * Returns whether this {@link RestrictionTemplate} applies to the given pair of {@link BorrowInfo}
     * and amount being shorted.
     * @param borrowInfo the {@link BorrowInfo} instance being checked.
     * @param short_qty the amount being shorted by the user.
     * @return {@code true} only if this {@link RestrictionTemplate} applies to given input parameters.
     */
    public abstract boolean applies(BorrowInfo borrowInfo, double short_qty);
}
