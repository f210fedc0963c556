/*
 * Formats diagnostic lines about option series volatility and writes them to the injected logger.
 * logSmiles, logInputParameters, logPriceInputs and logPriceSummary write at info level on every
 * call. logOSVParameter and logSmile go through logString, which writes at warn level only when
 * the text under a title differs from the last text logged under that title. logMap holds that
 * last text per title and is shared by every call on the same instance.
 */
package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.MarkPriceCalculationStrategy;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.util.Timing;

import java.util.HashMap;
import java.util.Map;

/**
 * Looger used by {@link VolatilityCalculator} for various log statements.
 */
public class VolatilityCalculatorLogger {

    private final Logging log;
    /**
     * One entry per distinct title; titles embed the series name or the month-data string, so the
     * map grows with each new series seen.
     */
    private final Map<String, String> logMap = new HashMap<>();

    public VolatilityCalculatorLogger(Logging log) {
        this.log = log;
    }

    public void logOSVParameter(String seriesName, OptionSeriesVolatility osv, OptionSeriesVolatility osvOld) {
        final StringBuilder logStr = new StringBuilder();
        String logTitle = "Calculated osv[" + seriesName + "]";
        String logTitleOld = "Taking old parameters from old_osv[" + seriesName + "]";
        // A null old object gives a null string, which logString drops, so only the calculated
        // parameters appear.
        logString(logTitle, createOSVLogString(logTitle, osv));
        logString(logTitleOld, createOSVLogString(logTitleOld, osvOld));
    }

    public void logSmile(OptionSeriesMonthData osmData, double quoteRatio, double contextRatio) {
        // The title comes from the month-data string, so repeat suppression is tracked per series.
        final String logTile = "calculateSmile[" + osmData.toString() + "]";
        StringBuilder logStr = new StringBuilder();
        logStr.append(osmData.getUnderlyingSymbol());
        // Only the first pair's strike is shown, and only when pairs exist, so an empty list does
        // not cause an index error.
        if (!osmData.getOptionPairDatas().isEmpty()) {
            logStr.append(" strike= ").append(osmData.getOptionPairDatas().get(0).getStrike());
        }
        logStr.append(" expires at ").append(Timing.LOCAL.getById(osmData.getExpirationDayId()).year_month_day_number)
            .append(" quotesRatio=").append(quoteRatio)
            .append(" less then contextRatio=").append(contextRatio);
        // Logging the same ratios for the same series again produces no output.
        logString(logTile, logStr.toString());
    }

    /**
     * Written on every call with no repeat suppression.
     */
    public void logSmiles(OptionSeriesMonthData osmd, VolatilityCalculator.SmileParameters p) {
        StringBuilder logStr = new StringBuilder();
        logStr.append("Calculated Smiles[" + osmd.toString() + "]")
            .append(" implYield=").append(p.implied_yield)
            .append(" smileBase=").append(p.smile_base)
            .append(" smileK1=").append(p.smile_k1)
            .append(" smileK2=").append(p.smile_k2)
            .append(" smileLowLimit=").append(p.smile_low_limit)
            .append(" smileHighLimit=").append(p.smile_high_limit)
            .append(" alpha=").append(p.alpha)
            .append(" beta=").append(p.beta)
            .append(" rho=").append(p.rho)
            .append(" mu=").append(p.mu)
            .append(" sigma=").append(p.sigma);
        log.info(logStr.toString());
    }

    public void logInputParameters(OptionSeriesMonthData osmd, VolatilityCalculator.InputParameters inputParameters, VolatilityCalculator.Prices prices, double underlyingPrice,
                                   double atmCoercedStrike, double interestRate, double yearsToExpiration) {
        // Every line starts with label{underlying, day} so lines from different series can be told
        // apart.
        StringBuilder logStr = appendLoggingLabel(new StringBuilder(), inputParameters.label, osmd.getUnderlyingSymbol(), osmd.getExpirationDayId());
        logStr.append(" underlyingPrice=").append(underlyingPrice)
            .append(" forwardPrice=").append(inputParameters.forward_price)
            .append(" k0=").append(inputParameters.k0)
            .append(" atmCallPrice=").append(prices.atm_index == -1 ? "N/A" : (Double)prices.call_prices[prices.atm_index])
            .append(" atmPutPrice=").append(prices.atm_index == -1 ? "N/A" : (Double)prices.put_prices[prices.atm_index])
            .append(" atmCoercedStrike=").append(atmCoercedStrike)
            .append(" interestRate=").append(interestRate)
            .append(" yearsToExpiration=").append(yearsToExpiration);
        log.info(logStr.toString());
    }

    /**
     * index must be valid for every array in prices, since each is read at that position.
     */
    public void logPriceInputs(int index, OptionSeriesMonthData osmd, VolatilityCalculator.Prices prices, OptionPairData pair, VolatilityContext context) {
        StringBuilder logStr = appendLoggingLabel(new StringBuilder(), prices.label, osmd.getUnderlyingSymbol(), osmd.getExpirationDayId());
        logStr.append(" index=").append(index)
            .append(" callSymbol=").append(pair.getCallSymbol())
            .append(" putSymbol=").append(pair.getPutSymbol())
            .append(" callBid=").append(pair.getCallBid())
            .append(" callAsk=").append(pair.getCallAsk())
            .append(" putBid=").append(pair.getPutBid())
            .append(" putAsk=").append(pair.getPutAsk())
            .append(" callBidSize=").append(pair.getCallBidSize())
            .append(" callAskSize=").append(pair.getCallAskSize())
            .append(" putBidSize=").append(pair.getPutBidSize())
            .append(" putAskSize=").append(pair.getPutAskSize())
            .append(" underlyingFactor=").append(osmd.getUnderlyingFactor())
            .append(" shouldFilterZeroQuoteSizes=").append(context.shouldFilterZeroQuoteSizes())
            .append(" arbFreeCallPrice=").append(context.getArbFreePrice(pair.getCallSymbol()))
            .append(" arbFreePutPrice=").append(context.getArbFreePrice(pair.getPutSymbol()))
            .append(" scaledCallBid=").append(prices.call_bids[index])
            .append(" scaledPutBid=").append(prices.put_bids[index])
            .append(" callPrice=").append(prices.call_prices[index])
            .append(" putPrice=").append(prices.put_prices[index]);
        log.info(logStr.toString());
    }

    public void logPriceSummary(OptionSeriesMonthData osmd, VolatilityCalculator.Prices prices, MarkPriceCalculationStrategy markPriceStrategy, int optionPairsSize) {
        StringBuilder logStr = appendLoggingLabel(new StringBuilder(), prices.label, osmd.getUnderlyingSymbol(), osmd.getExpirationDayId());
        logStr.append(" markPriceStrategy=").append(markPriceStrategy)
            .append(" atmIndex=").append(prices.atm_index);
        // Any negative index skips the at-the-money fields, not just -1.
        if (prices.atm_index >= 0) {
            logStr.append(" atmCallPrice=").append(prices.call_prices[prices.atm_index])
                .append(" atmPutPrice=").append(prices.put_prices[prices.atm_index])
                .append(" atmCallBid=").append(prices.call_bids[prices.atm_index])
                .append(" atmPutBid=").append(prices.put_bids[prices.atm_index]);
        }
        logStr.append(" availableQuotesRatio=").append(prices.available_quotes_ratio)
            .append(" optionPairsSize=").append(optionPairsSize);
        log.info(logStr.toString());
    }

    /**
     * The day is appended with the toString of the object Timing.LOCAL.getById returns, not
     * year_month_day_number as in logSmile.
     */
    private static StringBuilder appendLoggingLabel(StringBuilder sb, String loggingLabel, String underlying, int expirationDayId) {
        sb.append(loggingLabel)
            .append("{").append(underlying).append(", ").append(Timing.LOCAL.getById(expirationDayId))
            .append("}");
        return sb;
    }

    /**
     * A null text is ignored. A text equal to the last one under its title is suppressed; for
     * texts A, A, B, A under one title, three warnings are written.
     */
    public void logString(String title, String logString) {
        if (logString != null && !logString.equals(logMap.get(title))) {
            logMap.put(title, logString);
            log.warn(logString);
        }
    }

    /**
     * Returns null for a missing object so that logString writes nothing for it.
     */
    private String createOSVLogString(String osvTitle, OptionSeriesVolatility osv) {
        if (osv == null) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();
        return strBuilder
            .append(osvTitle)
            .append(" implVol=").append(osv.getImpliedVolatility())
            .append(" implYield=").append(osv.getImpliedYield())
            .append(" smileBase=").append(osv.getSmile_base())
            .append(" smileK1=").append(osv.getSmileK1())
            .append(" smileK2=").append(osv.getSmileK2())
            .append(" smileLowLimit=").append(osv.getSmileLowLimit())
            .append(" smileHighLimit=").append(osv.getSmileHighLimit())
            .append(" alpha=").append(osv.getAlpha())
            .append(" beta=").append(osv.getBeta())
            .append(" rho=").append(osv.getRho())
            .append(" mu=").append(osv.getMu())
            .append(" sigma=").append(osv.getSigma())
            .toString();
    }
}
