/*
 * Computes the daily financing charge or payout on one forex balance and expresses it in the
 * account currency. The constructor indexes overnight rates by currency, conversion rates by
 * source and target currency, and one price per instrument. calculate derives a natural rate from
 * the pair's two overnight rates and subtracts the profile markups. It then clamps the rate to the
 * profile's payout and minimum-charge limits, scales it by position value per day, and converts
 * the amount with a markup-adjusted conversion rate. Missing overnight rates, missing or NaN
 * prices, and a NaN conversion result are reported as FinancingCalculationException.
 */
package com.fenvetro.tos.forex.financing;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileMarkups;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.PriceType;
import com.fenvetro.tos.multicurrency.CompositeKeyMap;
import com.fenvetro.tos.multicurrency.ConversionRateUtil;
import com.fenvetro.util.IndexedMap;
import com.fenvetro.util.IntHashMap;

import java.util.Collection;

/**
 * The FXFinancingCalculator class contains methods for calculating financing amount on a forex balance.
 */
public class FXFinancingCalculator {

    private final static Logging log = Logging.getLogging(FXFinancingCalculator.class);

    /**
     * Average year length counting leap years; the annual rate is divided by this to get one day's
     * amount.
     */
    private static final double DAYS_IN_YEAR = 365.25;

    private final IndexedMap<Currency, OvernightRate> overnightRates;
    private final CompositeKeyMap<Currency, Currency, ConversionRate> conversionRates;
    /**
     * Price per instrument id, as chosen by extractPrices; getInstrumentPrice and getPrice read
     * it.
     */
    private final IntHashMap<Double> priceItems;
    private final FinancingProfile financingProfile;
    private final Currency accountCurrency;

    /**
     * Returns a new FXFinancingCalculator with given profile and price data.
     * @param overnightRates table of overnight rates for all currencies
     * @param financingProfile currently active financing profile
     * @param conversionRates table of actual conversion rates between pairs for all currencies
     * @param priceItems table of prices for all used position instruments
     * @param accountCurrency base currency of used account
     */
    public FXFinancingCalculator(Collection<OvernightRate> overnightRates,
                                 FinancingProfile financingProfile,
                                 Collection<ConversionRate> conversionRates,
                                 Collection<PriceItem> priceItems, Currency accountCurrency) {
        // Indexed by currency through OvernightRate.CURRENCY_INDEXER so that findRateForCurrency
        // can look a currency up by key.
        this.overnightRates = IndexedMap.create(OvernightRate.CURRENCY_INDEXER).withElements(overnightRates);
        this.financingProfile = financingProfile;
        this.conversionRates = prepareConversionRatesMap(conversionRates);
        this.priceItems = extractPrices(priceItems);
        this.accountCurrency = accountCurrency;
    }

    /**
     * Keys each rate by its source and then its target currency, the same order getRate uses for
     * lookups.
     */
    private static CompositeKeyMap<Currency, Currency, ConversionRate> prepareConversionRatesMap(
            Collection<ConversionRate> conversionRates) {
        CompositeKeyMap<Currency, Currency, ConversionRate> map = new CompositeKeyMap<>();
        conversionRates.forEach(rate -> map.put(rate.getSource(), rate.getTarget(), rate));
        return map;
    }

    /**
     * The first item seen for an instrument is stored, and a later item replaces it only if it is
     * a SNAPSHOT price. Snapshot prices therefore win over other types, and among several
     * snapshots the last one wins. For example, a non-snapshot 1.10, then a snapshot 1.12, then a
     * non-snapshot 1.15 for one instrument keeps 1.12.
     */
    private static IntHashMap<Double> extractPrices(Collection<PriceItem> priceItems) {
        IntHashMap<Double> prices = new IntHashMap<>();
        for (PriceItem priceItem: priceItems) {
            if (prices.containsKey(priceItem.getInstrumentId()) && priceItem.getType() != PriceType.SNAPSHOT) {
                continue;
            }
            prices.put(priceItem.getInstrumentId(), priceItem.getPrice());
        }
        return prices;
    }

    /**
     * Calculates and returns financing on a balance item.
     * @param balance position balance to be analyzed
     * @return calculated daily financing for this currency pair with this quantity
     * @throws FinancingCalculationException if required rates or prices are not available
     */
    public FinancingResult calculate(final Balance balance) throws FinancingCalculationException {
        double result = 0;
        double counterCurrencyUnits = 0;
        double markupRate = 0;
        double positionInstrumentQuote = 0;
        final Instrument instrument = balance.getInstrument();
        // Non-forex instruments and flat balances skip every rate and price lookup and return a
        // result whose amounts are all zero.
        if (instrument.isForex() && !balance.isZero()) {
            Currency c1 = ForexUtil.getFirstCurrencyInPair(instrument);
            // The position value below is priced in c2, the instrument's currency, which is why
            // the markup rate converts from c2 to the account currency.
            Currency c2 = instrument.getCurrency();
            // Calculating the natural financing rate of the pair:
            double naturalRate = calcNaturalRate(c1, c2, balance.getBalance() > 0);
            // Calculating and applying the position financing rate for the pair:
            double positionFinancingRate = calculatePositionFinancingRate(naturalRate, c1, c2);
            // Positive rates, which are payouts, are capped at the profile's maximum payout.
            positionFinancingRate = Math.min(positionFinancingRate, financingProfile.getMaxPayoutPercentage());
            // A negative rate closer to zero than the minimum charge is pushed down to that
            // minimum. For example, with a minimum of -0.5 a rate of -0.2 becomes -0.5, while -0.8
            // and any positive rate are kept.
            positionFinancingRate = positionFinancingRate < 0
                    && positionFinancingRate > financingProfile.getMinChargePercentage()
                    ? financingProfile.getMinChargePercentage()
                    : positionFinancingRate;
            positionInstrumentQuote = getInstrumentPrice(instrument);
            // The direction of the position is already in the rate, so the absolute quantity is
            // used; a balance of -100000 at a quote of 1.1 gives a cost of 110000.
            double cost = Math.abs(balance.getBalance()) * positionInstrumentQuote;
            // Daily amount in c2: a rate of 0.01 on a cost of 110000 gives 1100 / 365.25, about
            // 3.01.
            counterCurrencyUnits = positionFinancingRate * cost / DAYS_IN_YEAR;
            // NaN here means getRate found no conversion rate from c2 to the account currency, or
            // the profile markups produced NaN.
            markupRate = getFinancingMarkupRate(counterCurrencyUnits, c2);
            if (Double.isNaN(markupRate)) {
                throw new FinancingCalculationException("Markup Rate from currency:" + c2 + " to account currency:"
                        + accountCurrency
                        + " is not available");
            }
            // Converts the daily c2 amount into the account currency.
            result = markupRate * counterCurrencyUnits;
        }
        return new FinancingResult(result, positionInstrumentQuote, accountCurrency, balance.getBalance(),
                balance.getInstrument(), counterCurrencyUnits, markupRate);
    }

    /**
     * Starts from the c2-to-account conversion rate and, when the profile has markups for this
     * currency, replaces it with the markups' adjusted rate. The daily amount is passed in so the
     * adjustment can depend on it.
     */
    private double getFinancingMarkupRate(double counterCurrencyUnits, Currency sourse) {
        double conversionRate = getRate(sourse, accountCurrency);
        FinancingProfileMarkups markups = financingProfile.getMarkups().get(sourse);
        conversionRate = markups == null ? conversionRate :
                markups.calculateMarkupRate(conversionRate, counterCurrencyUnits);
        return conversionRate;
    }

    /**
     * Both currencies' markups are subtracted, so a payout shrinks and a charge grows; a natural
     * rate of 1.8 with markups 0.25 and 0.5 gives 1.05.
     */
    private double calculatePositionFinancingRate(double naturalRate, Currency c1, Currency c2) {
        return naturalRate - (getFinancingMarkup(c1) + getFinancingMarkup(c2));
    }

    /**
     * A currency with no markups entry in the profile adds no markup.
     */
    private double getFinancingMarkup(Currency c) {
        FinancingProfileMarkups markups = financingProfile.getMarkups().get(c);
        return markups == null ? 0 :  markups.getFinancingMarkup();
    }

    /**
     * For a long balance (useBid true) the result is c1's bid minus c2's offer. For a short
     * balance it is c2's bid minus c1's offer, obtained by negating c1's offer minus c2's bid. For
     * example, a long with c1 bid 3.0 and c2 offer 5.0 gives -2.0, a charge; a short with c1 offer
     * 3.1 and c2 bid 4.9 gives 1.8, a payout.
     */
    private double calcNaturalRate(Currency c1, Currency c2, boolean useBid) throws FinancingCalculationException {
        double naturalRateValue = findRateForCurrency(c1, useBid)
                                    - findRateForCurrency(c2, !useBid);
        return useBid ? naturalRateValue : -naturalRateValue;
    }

    /**
     * Throws when the currency has no overnight rate, or when both its closing and known rates on
     * the requested side are NaN.
     */
    private double findRateForCurrency(Currency c, boolean useBid)
            throws FinancingCalculationException {
        OvernightRate r = overnightRates.getByKey(c);
        if (r == null) {
            throw new FinancingCalculationException("Cannot find overnight rate for currency:"
                    + c.getCurrencyCode());
        }
        double rateValue = useBid ? getBid(r) : getOffer(r);
        if (Double.isNaN(rateValue)) {
            throw new FinancingCalculationException("Overnight rate for currency:"
                    + c.getCurrencyCode() + " is NaN");
        }
        return rateValue;
    }

    /**
     * Prefers the closing bid rate and falls back to the last known bid rate while the closing one
     * is NaN; getOffer does the same on the offer side.
     */
    private static double getBid(OvernightRate r) {
        if (Double.isNaN(r.getClosingBidRate())) {
            return r.getKnownBidRate();
        } else {
            return r.getClosingBidRate();
        }
    }

    private static double getOffer(OvernightRate r) {
        if (Double.isNaN(r.getClosingOfferRate())) {
            return r.getKnownOfferRate();
        } else {
            return r.getClosingOfferRate();
        }
    }

    /**
     * Uses separate messages for an instrument with no price item and one whose stored price is
     * NaN.
     */
    private double getInstrumentPrice(Instrument instrument) throws FinancingCalculationException {
        Double price = priceItems.get(instrument.getInstrumentId());
        if (price != null) {
            if (!Double.isNaN(price)) {
                return price;
            } else {
                throw new FinancingCalculationException("NaN prices for instrument:"
                    + instrument.getSymbol());
            }
        } else {
            throw new FinancingCalculationException("Could not find price item for instrument:"
                    + instrument.getSymbol());
        }
    }

    /**
     * Unlike getInstrumentPrice, this returns null for an unknown instrument, may return NaN, and
     * does not throw.
     */
    public Double getPrice(int instrumentId) {
        return priceItems.get(instrumentId);
    }

    /**
     * Converting a currency to itself gives 1 without a lookup. A missing pair gives NaN, which
     * calculate reports as an error. A pair whose snapshot rate is NaN falls back to its stored
     * rate and logs a warning.
     */
    private double getRate(Currency source, Currency target) {
        if (source.equals(target)) {
            return 1.;
        }
        ConversionRate rate =  conversionRates.get(source, target);
        if (rate == null) {
            return Double.NaN;
        } else if (Double.isNaN(rate.getSnapshotRate())) {
            log.warn("Snapshot conversion rate not found for :" + ConversionRateUtil.getRateSymbol(source, target)
                    + " will use stored rate: " + rate.getRate());
            return rate.getRate();
        } else {
            return rate.getSnapshotRate();
        }
    }
}
