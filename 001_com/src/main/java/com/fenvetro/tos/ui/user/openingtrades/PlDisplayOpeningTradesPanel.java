/*
 * Opening-trades panel without the sim price column, which adds a COST column after the basic
 * price columns when the user's passport allows cost-basis P/L calculation.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Collection;

public class PlDisplayOpeningTradesPanel extends OpeningTradesPanel {

    public PlDisplayOpeningTradesPanel(ContextDescriptor cd, Collection<BalanceAdjustmentEntity> adjustments) {
        super(cd, adjustments, false);
    }

    @Override
    protected void appendPriceColumns(StringBuilder sb, int priceWidth, int avgPriceWidth) {
        appendBasicPriceColumns(sb, priceWidth, avgPriceWidth);
        // Runs during the superclass constructor, where cd is already the copied descriptor.
        boolean costBasisAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COST_BASIS_PL_CALCULATION);
        if (costBasisAllowed) {
            sb.append(",").append("COST").append(":").append(priceWidth);
        }
    }
}
