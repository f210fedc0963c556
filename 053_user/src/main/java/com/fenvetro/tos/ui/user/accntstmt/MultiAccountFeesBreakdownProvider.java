/*
 * Presents the fees of a MultiAccountFees as one flat indexed list. The non-zero fee types of the
 * tos kind come first, followed by those of the NgOms kind. Both type lists are fetched once in
 * the constructor and reused for the count and the names, while each value is read from fees at
 * call time.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.enums.NgOmsFee;

import java.util.List;

public class MultiAccountFeesBreakdownProvider implements FeesBreakdownProvider {

    private final MultiAccountFees fees;
    private final List<TosFees.FeeType> tosNonZeroFeeTypes;
    private final List<NgOmsFee> ngOmsNonZeroNgOmsFeeTypes;

    public MultiAccountFeesBreakdownProvider(MultiAccountFees fees) {
        this.fees = fees;
        tosNonZeroFeeTypes = fees.getTosNonZeroFeeTypes();
        ngOmsNonZeroNgOmsFeeTypes = fees.getNgOmsNonZeroFeeTypes();
    }

    @Override
    public int getFeeItemCount() {
        return tosNonZeroFeeTypes.size() + ngOmsNonZeroNgOmsFeeTypes.size();
    }

    @Override
    public String getFeeItemName(int index) {
        int tosSize = tosNonZeroFeeTypes.size();
        // With 3 tos types and 2 NgOms types, the count is 5 and index 4 maps to NgOms entry 1. An
        // index outside 0 to 4 fails in List.get.
        if (index < tosSize) {
            return tosNonZeroFeeTypes.get(index).getFeeName();
        } else {
            return ngOmsNonZeroNgOmsFeeTypes.get(index - tosSize).getFeeName();
        }
    }

    @Override
    public double getFeeItemValue(int index) {
        int tosSize = tosNonZeroFeeTypes.size();
        if (index < tosSize) {
            // The value is looked up in fees by type, so it reflects whatever fees holds at the
            // moment of the call.
            return fees.getTosFee(tosNonZeroFeeTypes.get(index));
        } else {
            return fees.getNgOmsFee(ngOmsNonZeroNgOmsFeeTypes.get(index - tosSize));
        }
    }
}
