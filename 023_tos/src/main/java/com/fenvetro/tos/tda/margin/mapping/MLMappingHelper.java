package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginProcessResult;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.ameritrade.jasom.margins.service.spanmargin.SPANMarginingResult;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountSummary;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class MLMappingHelper {
    private static final Logging log = Logging.getLogging(MLMappingHelper.class);

    static {
        // Debug output for this class is turned off as soon as the class loads.
        log.configureDebugEnabled(false);
    }

    private MLMappingHelper() {}

    /**
     * Returns quietly when there is no error. Otherwise only the first error is reported, and it
     * always ends in a RuntimeException.
     */
    public static void checkErrors(AccountSummary account,
                                    MarginProcessResult marginResult)
    throws RuntimeException {
        if (!marginResult.hasError()) {
            return;
        }

        MarginsError marginsError = marginResult.getErrors().get(0);
        // If the error's source is a Throwable, it is logged with its stack trace and kept as the
        // cause.
        if (marginsError.getSource() instanceof Throwable) {
            Throwable throwable = (Throwable) marginsError.getSource();
            String message = "Exception occurred during account margining: " + account;

            log.error(message + ", Exception: " + ExceptionUtils.getStackTrace(throwable));
            throw new RuntimeException(message, throwable);
        } else {
            String message = "Unknown error occurred during account margining: " +
                    account + ", MarginsError: " + marginsError.getMessage();

            log.error(message);
            throw new RuntimeException(message);
        }
    }

    /**
     * Returns option BP from margin result
     * @param result margin result
     * @return option BP value
     */
    public static double getOptionBP(MarginResult result) {
        // Cash accounts read the cash-available non-marginable amount; all other funds types read
        // available funds non-marginable.
        AccountBalance balance = result.getProjectedAccount().getAccountBalance();
        if (result.getProjectedAccount().getTradingFundsType() == Account.TradingFundsType.Cash) {
            return balance.getCashAvailableNonMarginableTradeAmount();
        } else {
            return balance.getAvailableFundsnonMarginableTradeAmount();
        }
    }

    /**
     * Returns stock BP from margin result
     * @param result margin result
     * @return stock BP value
     */
    public static double getStockBP(MarginResult result) {
        AccountBalance balance = result.getProjectedAccount().getAccountBalance();
        // Cash accounts read the cash-available amount with money market funds; all other types
        // read buying power with money market funds.
        if (result.getProjectedAccount().getTradingFundsType() == Account.TradingFundsType.Cash) {
            return balance.getCashAvailableTradingWithMMF();
        } else {
            return balance.getBuyingPowerWithMMFAmount();
        }
    }

    /**
     * Returns DT BP from margin result
     * @param result margin result
     * @return DT BP value
     */
    public static double getDTBP(MarginResult result) {
        return result.getProjectedAccount().getAccountBalance().getDayTradingBuyingPowerAmount();
    }

    /**
     * A zero quantity maps to Short.
     */
    public static Position.LongShort getLongShortIndicator(double qty) {
        return qty > 0 ? Position.LongShort.Long : Position.LongShort.Short;
    }

    /**
     * Returns Futures BP from margin result
     * @param result margin result
     * @return Futures BP value
     */
    public static double getFuturesBP(MarginResult result) {
        // This reads the same field that getOptionBP uses for non-cash accounts.
        return result.getProjectedAccount().getAccountBalance().getAvailableFundsnonMarginableTradeAmount();
    }

    /**
     * Returns Futures Net Liq from margin result
     * @param result margin result
     * @return Futures Net Liq value
     */
    public static double getFuturesNetLiq(MarginResult result) {
        return result.getProjectedAccount().getAccountBalance().getLiquidationValue();
    }

    /**
     * Returns Futures DT BP from margin result
     * @param result margin result
     * @return Futures DT BP value
     */
    public static double getFuturesDTBP(MarginResult result) {
        return result.getProjectedAccount().getAccountBalance().getDayTradingBuyingPowerAmount();
    }

    /**
     * Returns Futures Margin from margin result
     * @param result margin result
     * @return Futures Margin value
     */
    public static double getFuturesMargin(MarginResult result) {
        SPANMarginingResult spanRequirement = result.getProjectedAccount().getAccountBalance().getSPANResult();
        // With no SPAN result the margin is 0.
        return spanRequirement == null ? 0 : spanRequirement.getCommodityGroup("").getInitialMargin();
    }

}
