/*
 * Part of the trading server stand-in (stubs/server): forex financing.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileMarkups;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PriceType;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The forex financing of the data file: each currency's overnight rates, which hold for any day
 * asked, the financing profiles, and a day's prices and conversion rates, the closes of that day's
 * bars of the market (the last prices for today).
 */
public class ForexFinancing {
    private final StandInData data;
    private final Market market;
    private final Timing timing;

    public ForexFinancing(StandInData data, Market market) {
        this.data = data;
        this.market = market;
        this.timing = new Timing(TimeZone.getTimeZone(data.server.timeZone));
    }

    public List<OvernightRate> getOvernightRates(int dayId) {
        List<OvernightRate> result = new ArrayList<>();
        for (StandInData.OvernightRate rate : data.forexFinancing.overnightRates)
            result.add(OvernightRate.buildKnownRate(dayId, currency(rate.currency), rate.bid, rate.offer));
        return result;
    }

    /**
     * The day's close of each instrument that walks.
     */
    public List<PriceItem> getPrices(int dayId) {
        List<PriceItem> result = new ArrayList<>();
        for (String symbol : market.getSymbols()) {
            Instrument instrument = market.getInstrument(symbol);
            double close = close(symbol, dayId);
            if (!instrument.isOption() && !Double.isNaN(close))
                result.add(new PriceItem(dayId, instrument.getInstrumentId(), close, PriceType.SNAPSHOT));
        }
        return result;
    }

    /**
     * The day's rate of each forex pair, from its first currency to its second.
     */
    public List<ConversionRate> getConversionRates(int dayId) {
        List<ConversionRate> result = new ArrayList<>();
        for (String symbol : market.getSymbols()) {
            Instrument instrument = market.getInstrument(symbol);
            if (instrument.getType() != InstrumentType.FOREX)
                continue;
            double close = close(symbol, dayId);
            if (!Double.isNaN(close))
                result.add(new ConversionRate(ForexUtil.getFirstCurrencyInPair(instrument), instrument.getCurrency(), close));
        }
        return result;
    }

    private double close(String symbol, int dayId) {
        Timing.Day day = timing.getById(dayId);
        if (day.day_id == timing.today().day_id)
            return market.getPrice(symbol);
        double close = Double.NaN;
        for (Market.Bar bar : market.getBars(symbol, ThinkorswimDataRecord.PERIOD_DAY, day.day_start))
            if (bar.time < day.day_end)
                close = bar.close;
        return close;
    }

    public FinancingProfile getProfile(int id) {
        for (StandInData.FinancingProfile profile : data.forexFinancing.profiles)
            if (profile.id == id)
                return profile(profile);
        return null;
    }

    public List<FinancingProfile> getProfiles() {
        List<FinancingProfile> result = new ArrayList<>();
        for (StandInData.FinancingProfile profile : data.forexFinancing.profiles)
            result.add(profile(profile));
        return result;
    }

    /** The default profile of the clearing firm, null when the data file holds none. */
    public FinancingProfile getDefaultProfile(ClearingFirm clearingFirm) {
        for (StandInData.FinancingProfile profile : data.forexFinancing.profiles)
            if (profile.isDefault && ClearingFirm.valueOf(profile.clearingFirm) == clearingFirm)
                return profile(profile);
        return null;
    }

    private static FinancingProfile profile(StandInData.FinancingProfile p) {
        Map<Currency, FinancingProfileMarkups> markups = new HashMap<>();
        for (StandInData.Markup m : p.markups)
            markups.put(currency(m.currency), new FinancingProfileMarkups(m.financing, m.bidConversion, m.offerConversion));
        return new FinancingProfile.Builder().setId(p.id).setName(p.name).setDescription(p.description)
            .setClearingFirm(ClearingFirm.valueOf(p.clearingFirm)).setDefaultProfile(p.isDefault)
            .setMaxPayoutPercentage(p.maxPayout).setMinChargePercentage(p.minCharge).setMarkups(markups).build();
    }

    private static Currency currency(String code) {
        return Currency.findByCurrencyCode(code, true, Currency.UNKNOWN);
    }
}
