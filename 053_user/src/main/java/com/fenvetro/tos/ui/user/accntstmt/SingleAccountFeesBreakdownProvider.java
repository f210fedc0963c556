/*
 * Supplies one statement's fee breakdown as an indexed list covering only the fee types with a
 * non-zero amount.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Fees;
import com.fenvetro.tos.data.Statement;

import java.util.List;

public class SingleAccountFeesBreakdownProvider<T> implements FeesBreakdownProvider {
    private final Fees<T> fees;
    private final List<T> nonZeroFeeTypes;
    /**
     * Uses the getNgOmsFees fees when they have any non-zero type, otherwise the statement's
     * regular fees.
     */
    public static SingleAccountFeesBreakdownProvider<?> forStatement(Statement statement) {
        return !statement.getNgOmsFees().getNonZeroFeeTypes().isEmpty() ?
            new SingleAccountFeesBreakdownProvider<>(statement.getNgOmsFees()) :
            new SingleAccountFeesBreakdownProvider<>(statement.getFees());
    }

    public SingleAccountFeesBreakdownProvider(Fees<T> fees) {
        this.fees = fees;
        // The non-zero types are captured once here; every index passed to the getters refers to
        // this list.
        this.nonZeroFeeTypes = fees.getNonZeroFeeTypes();
    }

    @Override
    public int getFeeItemCount() {
        return nonZeroFeeTypes.size();
    }

    @Override
    public String getFeeItemName(int index) {
        return fees.getFeeName(nonZeroFeeTypes.get(index));
    }

    @Override
    public double getFeeItemValue(int index) {
        return fees.getFee(nonZeroFeeTypes.get(index));
    }

}
