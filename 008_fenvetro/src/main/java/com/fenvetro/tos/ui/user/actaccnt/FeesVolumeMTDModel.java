/*
 * Turns an account summary into one localized futures commission message and tells a single
 * optional listener when that text changes. setData rebuilds the text and fires only if it differs
 * from the stored one. The text is the first case that applies: no summary, no billing assigned, a
 * custom rate, a fixed contracts level, the top volume level, or the distance to the next level.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

import org.jetbrains.annotations.Nullable;

public class FeesVolumeMTDModel {

    private final static String FUTURES_BILLING_IS_NOT_ASSIGNED = LocalizerHook.getString_u("clientbase.actaccnt.FeesVolumeMTDModel.FuturesBillingIsNotAssigned", "Futures Billing is not assigned.");
    private final static String COMMISSION_RATE_MSG_FORMAT_STRING = LocalizerHook.getString_u("clientbase.actaccnt.FeesVolumeMTDModel.CommissionRateMsgFormatString", "Your commission rate is %1$s for futures and %2$s for future options");
    private final static String YOUR_COMMISSION_MSG_FORMAT_STRING = LocalizerHook.getString_u("clientbase.actaccnt.FeesVolumeMTDModel.YourCommissionMsgFormatString", "Your commission rate is %s");
    private final static String CONGRATULATIONS_MSG_FORMAT_STRING = LocalizerHook.getString_u("clientbase.actaccnt.FeesVolumeMTDModel.CongratulationsMsgFormatString", "<html>Congratulations! You have reached the Pro level<br> and your futures rate is %s for the rest of the month!");
    private final static String YOU_ARE_FORMAT_STRING = LocalizerHook.getString_u("clientbase.actaccnt.FeesVolumeMTDModel.YouAreFormatString", "<html>You are %1$d contracts away from Level %2$d %3$s <br>rate this month on account %4$s.");

    @Nullable
    private Listener listener;

    private String futuresRateText = "";

    public String getFuturesRateText() {
        return futuresRateText;
    }

    /**
     * A null summary gives an empty string, which equals the initial text, so no event fires until
     * a non-null summary changes it.
     */
    public void setData(@Nullable AccountSummary as) {
        String futuresRateText = calculateFuturesRateText(as);
        if (this.futuresRateText.equals(futuresRateText))
            return;

        this.futuresRateText = futuresRateText;

        fireModelChanged();
    }

    private static String calculateFuturesRateText(AccountSummary as){
        if (as == null)
            return "";

        if (as.getFuturesBillingId() == 0)
            return FUTURES_BILLING_IS_NOT_ASSIGNED;

        FuturesBilling billing = as.getFuturesBilling();
        // A custom rate takes precedence over every level-based message.
        if (billing.isCustomRate())
            return String.format(COMMISSION_RATE_MSG_FORMAT_STRING, DoubleFormat.MONEY3.format(billing.getFutureRate()), DoubleFormat.MONEY3.format(billing.getFutureOptionRate()));

        if (as.getFuturesContractsLevel() > 0)
            return String.format(YOUR_COMMISSION_MSG_FORMAT_STRING, DoubleFormat.MONEY3.format(billing.getCommissionByLevel(as.getFuturesContractsLevel())));


        double futuresVolumeMTD = as.getFuturesVolumeMTD();
        // Volume is floored before the level lookup, so 149.7 contracts count as 149.
        int curLevel = billing.getLevel((int) Math.floor(futuresVolumeMTD));

        // Reaching a level equal to the number of levels means there is no next level to show.
        if (curLevel == billing.getLevelsCount())
            return String.format(CONGRATULATIONS_MSG_FORMAT_STRING, DoubleFormat.MONEY3.format(billing.getCommissionByLevel(curLevel)));

        int nextRate = billing.getNextLevelMin((int) Math.floor(futuresVolumeMTD));

        // Example: volume 149.7 and a next-level minimum of 200 give (int) 50.3 = 50 contracts to
        // go, shown with level curLevel + 1 and that level's rate.
        return String.format(YOU_ARE_FORMAT_STRING,
                (int)(nextRate - futuresVolumeMTD),
                curLevel + 1,
                DoubleFormat.MONEY3.format(billing.getCommissionByLevel(curLevel + 1)),
                as.getAccountCode());
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, a change is stored silently.
     */
    protected void fireModelChanged() {
        if (listener != null) {
            listener.modelChanged();
        }
    }

    public interface Listener {

        void modelChanged();

    }

}
