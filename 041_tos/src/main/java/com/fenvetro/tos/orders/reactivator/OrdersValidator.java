/*
 * Validates a batch of orders for one account and writes the outcome to the log.
 * validateOrdersWithoutLogging builds a fresh OrderValidation on each call from the collaborators
 * supplied by the dependency object and returns its result. validateOrders runs it and then passes
 * the same account, orders and result to logValidation. Logging first prints the buying power
 * figures from the result's validation data and then, only for a non-OK reject code, the
 * validation issues and the reject reason. Each log line starts with a shared prefix naming at
 * most 32 orders.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.validation.OrderValidation;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.math.validation.OrderValidationResultResolver;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.data.ValidationIssue;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingFormatters;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Used for validation cannot be done in reactivator due to design and threading issues. Note:
 * this may be not convenient and may need discussions.
 */
public class OrdersValidator {
    /**
     * Caps how many order descriptions go into the log prefix; larger batches name the first 32
     * and append the total count.
     */
    private static final int MAX_LOGGED_ORDERS = 32;
    private static final String VALIDATION_LOG_PREFIX = " == Validation: ";

    private static final Logging log = Logging.getLogging(OrdersValidator.class);

    /**
     * Source of every collaborator the validation needs; its getters are called anew on each
     * validateOrdersWithoutLogging call, so each run uses whatever objects they return at that
     * time.
     */
    private final OrdersValidatorDependency reactivatorDependency;

    public OrdersValidator(OrdersValidatorDependency reactivatorDependency) {
        this.reactivatorDependency = reactivatorDependency;
    }

    /**
     * Validate orders. See also alternative {@link #validateOrdersWithoutLogging(Account, Collection)}
     */
    public OrderValidationResult validateOrders(Account account, Collection<OrderData> orders) {
        OrderValidationResult result = validateOrdersWithoutLogging(account, orders);
        logValidation(account, orders, result);
        return result;
    }

    /**
     * Validate orders without logging. See also alternative {@link #validateOrders(Account, Collection)}
     */
    public OrderValidationResult validateOrdersWithoutLogging(Account account, Collection<OrderData> orders) {
        // Pricing is fetched once and handed both to the instrument source and to the validation,
        // so both work with the same pricing object.
        final InstrumentPricing pricing = reactivatorDependency.getInstrumentPricing();
        return new OrderValidation()
            .setAccount(account)
            .setOrders(orders)
            .setMarginingContext(reactivatorDependency.getMarginingContext())
            .setCurrencyConverter(reactivatorDependency.getCurrencyConverter())
            .setInstrumentSource(reactivatorDependency.getInstrumentSource(pricing))
            .setTradeLimitsChecker(reactivatorDependency.getTradeLimitsChecker())
            .setInstrumentPricing(pricing)
            .setCitiTradeRestrictionsProvider(reactivatorDependency.getCitiTradeRestrictionsProvider())
            .setSkipMarketOrderMissingPriceCheck(reactivatorDependency.skipMarketOrderMissingPriceCheck())
            .setCoercedStrikeCalculator(reactivatorDependency.getCoercedStrikeCalculator())
            .validate();
    }

    /**
     * Logs the validation result of the given orders.
     */
    public void logValidation(Account account, Collection<OrderData> orders, OrderValidationResult result) {
        // With 40 orders the prefix becomes the first 32 short strings joined by ", " followed by
        // ",.. [40] == Validation: "; with 32 or fewer no count is added, and an empty collection
        // yields only " == Validation: ".
        String suffix = orders.size() <= MAX_LOGGED_ORDERS ? VALIDATION_LOG_PREFIX : ",.. [" + orders.size() + "]" + VALIDATION_LOG_PREFIX;
        String logPrefix = orders
            .stream()
            .limit(MAX_LOGGED_ORDERS)
            .map(OrderData::toShortLogString)
            .collect(Collectors.joining(", ", "", suffix));

        // Figures are always logged, even for an accepted validation; the issue lines follow them.
        logValidationDetails(account, result, logPrefix);
        logValidationIssues(result, logPrefix);
    }

    private static void logValidationIssues(OrderValidationResult result, String logPrefix) {
        if (result.getRejectCode() == RejectCode.OK) {
            return;
        }

        // A rejection without recorded issues logs this single line and skips the final reject
        // reason line.
        if (result.getValidationIssues().isEmpty()) {
            log.info(logPrefix + "No additional issues were discovered.");
            return;
        }

        for (ValidationIssue validationIssue : result.getValidationIssues()) {
            log.info(logPrefix + "'" + validationIssue.getValidationUnit() + "' encountered with the following problems:");
            for (String observedProblem : validationIssue.getObservedProblems()) {
                log.info(logPrefix + observedProblem);
            }
        }

        log.info(logPrefix + "Order is rejected due to:" + OrderValidationResultResolver.getRejectReason(result));
    }

    private static void logValidationDetails(Account account, OrderValidationResult validationResult, String logPrefix) {
        final ValidationData validationNumbers = validationResult.getValidationData();

        // Day trading figures appear only when the account summary has day trading limits; the
        // original and resulting values pass through tryApplyEMCallRule while the effect is logged
        // as is.
        if (account.getSummary().hasDaytradingLimits()) {
            log.info(logPrefix + "Original DTBP  = " + formatBP(tryApplyEMCallRule(account, validationNumbers.getDayTradingBP().getOriginal())));
            log.info(logPrefix + "DTBP Effect    = " + formatBP(validationNumbers.getDayTradingBP().getEffect()));
            log.info(logPrefix + "Resulting DTBP = " + formatBP(tryApplyEMCallRule(account, validationNumbers.getDayTradingBP().getResulting())));
        }

        log.info(logPrefix + "Original BP    = " + formatBP(validationNumbers.getOptionBP().getOriginal()));
        log.info(logPrefix + "BP Effect      = " + formatBP(validationNumbers.getOptionBP().getEffect()));
        log.info(logPrefix + "Resulting BP   = " + formatBP(validationNumbers.getOptionBP().getResulting()));

        // Futures margin lines are written only when the effect is a number, and they print only
        // the original and resulting values, formatted as money from their BP effect.
        final MarginingBPNumber futuresMarginEffect = validationNumbers.getFuturesMargin().getEffect();
        if (!futuresMarginEffect.isNaN()) {
            log.info(logPrefix + "Original FM    = " + InstrumentFormatters.formatMoney(validationNumbers.getFuturesMargin().getOriginal().getBPEffect()));
            log.info(logPrefix + "Resulting FM   = " + InstrumentFormatters.formatMoney(validationNumbers.getFuturesMargin().getResulting().getBPEffect()));
        }


        // Forex lines are likewise skipped when the effect is NaN.
        final MarginingBPNumber fxBPEffect = validationNumbers.getForexBP().getEffect();
        if (!fxBPEffect.isNaN()) {
            log.info(logPrefix + "Original Forex BP    = " + formatBP(validationNumbers.getForexBP().getOriginal()));
            log.info(logPrefix + "Forex BP Effect    = " + TradingFormatters.formatBP(fxBPEffect));
            log.info(logPrefix + "Resulting Forex BP   = " + formatBP(validationNumbers.getForexBP().getResulting()));
        }

    }

    private static String formatBP(MarginingBPNumber bp_number) {
        return TradingFormatters.formatBP(bp_number);
    }

    /**
     * Apply EM Call or Pattern day trader rule to BP
     */
    private static MarginingBPNumber tryApplyEMCallRule(Account account, MarginingBPNumber bp_number) {
        // Zeroes the passed number in place and returns that same object: an account that is not a
        // pattern day trader, or one with an open EM_CALL restriction, is logged with 0.
        if (!account.isPatternDayTrader()) {
            bp_number.assign(0.0);
        }
        if (account.getSummary().getOpenRestrictions().containsKey(AccountRestriction.EM_CALL)) {
            bp_number.assign(0.0);
        }
        return bp_number;
    }
}
