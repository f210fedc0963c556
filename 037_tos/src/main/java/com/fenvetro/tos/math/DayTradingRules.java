/*
 * Static checks on an account summary's day-trading limits: how many day trades remain, and
 * whether new day trades would make the account a pattern day trader or could leave it restricted.
 * They also decide when an EM call reason applies and what day-trade buying power to show. The PDT
 * and restriction checks skip any account isIgnored excludes. Two helpers build the user-facing
 * message texts.
 */
package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountStatus;

import java.util.List;

public class DayTradingRules {

    /**
     * Maximum number of day trades allowed in the period before the pattern day trader rules apply.
     */
    public static final int MAX_DAY_TRADES_ALLOWED = 3;

    public static final int MAX_ROUND_TRIP_ON_EM_CALL = 1;

    /**
     * Net liquidation value below which day trading restrictions apply.
     */
    public static final int DT_THRESHOLD = 25000;
    private static final Logging log = Logging.getLogging(DayTradingRules.class);

    /**
     * @param newDayTrades is number of new trades
     * @return if account should becomes pattern day trader after executing new transactions
     */
    public static boolean shouldBePDT(AccountSummary account, int newDayTrades) {
        // Becoming a pattern day trader takes more than MAX_DAY_TRADES_ALLOWED in total: 3
        // existing plus 1 new gives 4 and returns true, while 2 plus 1 returns false.
        return !isIgnored(account) && account.getTotalDayTradesCount() + newDayTrades > MAX_DAY_TRADES_ALLOWED;
    }

    /**
     * @return em call reason or null
     */
    public static String getEMCallReason(AccountSummary account, double netLiq) {
        // A reason is returned only for funded accounts already flagged as pattern day traders
        // whose net liquidation, compared through TosMath.compare, is below DT_THRESHOLD.
        if (account.getStatus() != AccountStatus.FUNDED)
            return null;
        if (account.isPatternDayTrader() && TosMath.compare(netLiq, DayTradingRules.DT_THRESHOLD) < 0) {
            return "EM CALL due to PDT with net liq under 25k";
        }
        return null;
    }

    public static double getDayTradeBuyingPower(AccountSummary account) {
        if (account == null)
            return 0;
        // A null account gives 0. A known DTBP is zeroed when hidden, and a NaN DTBP is returned
        // as is unless an EM call is open.
        double dtbp = account.getDTBP();
        if (!Double.isNaN(dtbp) && account.isDtbpHidden())
            return 0;
        if (account.getOpenRestrictions().containsKey(AccountRestriction.EM_CALL))
            return 0;
        return dtbp;
    }

    public static int getAllowedDayTrades(AccountSummary account) {
        // An open EM call allows no day trades. Otherwise the result is what remains of
        // MAX_DAY_TRADES_ALLOWED, never negative: 2 made leaves 1 and 5 made leaves 0. A null
        // account gets the full allowance.
        if (account != null && account.getOpenRestrictions().containsKey(AccountRestriction.EM_CALL))
            return 0;
        int dayTrades = account == null ? 0 : account.getTotalDayTradesCount();
        return Math.max(0, MAX_DAY_TRADES_ALLOWED - dayTrades);
    }

    public static boolean isRestricted(Account account) {
        return isRestricted(account != null ? account.getSummary() : null);
    }

    public static boolean isRestricted(AccountSummary account) {
        if (isIgnored(account))
            return false;
        // Compares getNetLiq(1) against the threshold; ignored accounts, null included, are never
        // restricted.
        return account.getNetLiq(1) < DT_THRESHOLD;
    }

    public static boolean isRestrictionsViolated(AccountSummary account, List<OrderData> orders) {
        boolean day_traded = false;
        // The check needs any leg on a day-traded instrument, a restricted account, and an
        // allowance already fully used. isRestricted is false for null, so the final term runs
        // only on a non-null account.
        for (OrderData order : orders)
            for (OrderLeg leg : order.getLegs())
                day_traded |= leg.getInstrument().isDayTraded();
        return day_traded && isRestricted(account) && account.getTotalDayTradesCount() >= MAX_DAY_TRADES_ALLOWED;
    }

    /**
     * Returns true if account can become restricted.
     * It's not enough fully precise criterion but it returns true in all restriction cases.
     */
    public static boolean isDangerousOpening(AccountSummary account, int newDayTrades) {
        if (isIgnored(account))
            return false;
        // Uses >=, so this is true one trade earlier than shouldBePDT: 2 existing plus 1 new gives
        // 3, true here but false for shouldBePDT.
        return account.getNetLiq(1) < DT_THRESHOLD
                && account.getTotalDayTradesCount() + newDayTrades >= MAX_DAY_TRADES_ALLOWED;
    }

    public static boolean isPossiblyPDTOpening(AccountSummary account, int newDayTrades) {
        if (isIgnored(account))
            return false;
        // Uses the same count test as isDangerousOpening but for accounts at or above
        // DT_THRESHOLD. For a non-ignored account with enough trades, exactly one of the two is
        // true.
        return account.getNetLiq(1) >= DT_THRESHOLD
                && account.getTotalDayTradesCount() + newDayTrades >= MAX_DAY_TRADES_ALLOWED;
    }

    public static boolean isPossiblyPDT(AccountSummary account, int newDayTrades) {
        if (isIgnored(account))
            return false;
        // Unlike isPossiblyPDTOpening, this needs at least one new day trade and a total above the
        // limit, which matches shouldBePDT for accounts at or above the threshold.
        return account.getNetLiq(1) >= DT_THRESHOLD && newDayTrades != 0
                && account.getTotalDayTradesCount() + newDayTrades > MAX_DAY_TRADES_ALLOWED;
    }

    /**
     * Conditions are checked in order and the first match returns true; a null account returns
     * before any getter is called.
     */
    private static boolean isIgnored(AccountSummary account) {
        if (account == null || account.getType().isDemo())
            return true;
        if (account.isPatternDayTrader())
            return true;
        if (account.getKind().isCanadian() || account.getKind().isCash())
            return true;
        if (account.getStatus() == AccountStatus.CLOSE_ONLY)
            return true;
        if (!account.getCurrency().isUsd())
            return true;
        return false;
    }

    private DayTradingRules() {
    }

    /**
     * Picks a contact label and a closing sentence from the two flags, with the first flag taking
     * precedence. It logs the label and returns the threshold notice ending with that sentence.
     */
    public static String createTradingRuleApplicationMessage(boolean supportedByTDW, boolean isSchwabPlatform) {
        String contactType = supportedByTDW ? "TDW Support Email" :
            isSchwabPlatform ? "Schwab Phone Number" :
                "TDA Phone Number";
        String warningMessage = supportedByTDW ? "email support@brokerage-help.example with further questions." :
            isSchwabPlatform ? "contact a CHARLES SCHWAB Client Services Representative at 800-555-0100 if you have questions." :
                "contact a TD AMERITRADE Client Services Representative at 800-555-0199 if you have questions.";
        log.info("DayTradingRules Warning: " + contactType);
        return "NYSE/FINRA day trading rules apply only to accounts under $25K. Please " + warningMessage;
    }

    public static String createDayTradesLimitMessage(Account account) {
        String text = "You have made " + account.getSummary().getTotalDayTradesCount()
                + " day trade(s) in the last 5 business days.";
        // Uses getAllowedDayTrades, so an open EM call shows the wording for no more trades even
        // when fewer than MAX_DAY_TRADES_ALLOWED were made. The account and its summary are
        // dereferenced directly.
        int trades_left = getAllowedDayTrades(account.getSummary());
        text += trades_left > 0 ? " You are allowed to make " +
                trades_left + " more day trade(s) in this period." :
                " You are not allowed to make any more day trade(s) in this period.";
        return text;
    }

}
