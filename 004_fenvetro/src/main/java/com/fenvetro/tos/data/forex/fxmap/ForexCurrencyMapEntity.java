/*
 * Lists the currencies shown on a forex map. Each constant holds its currency, a Timing for its
 * market time zone, market-center open and close times, display names and optional market indexes.
 * Images and icons are not stored here: each image getter passes this constant to a
 * ForexCurrencyMapImageProvider supplied by the caller. Pair strings and findByCurrencyCode are
 * built from the currency code.
 */
package com.fenvetro.tos.data.forex.fxmap;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.util.Timing;

import java.awt.image.BufferedImage;
import java.util.TimeZone;

import javax.swing.Icon;

public enum ForexCurrencyMapEntity {

    USD(Currency.FX_USD, "America/Chicago", 7L, 16L, "United States", "Chicago", MarketCenterIndex.SNP_500,
        MarketCenterIndex.DOW_30),
    CAD(Currency.FX_CAD, "America/Toronto", 8L, 17L, "Canada", "Toronto"),
    GBP(Currency.FX_GBP, "Europe/London", 8L, 16L, "United Kingdom", "London"),
    EUR(Currency.FX_EUR, "Europe/Brussels", 8L, 16L, "Euro Zone", "Brussels"),
    NOK(Currency.FX_NOK, "Europe/Oslo", 8L, 16L, "Norway", "Oslo"),
    DKK(Currency.FX_DKK, "Europe/Copenhagen", 8L, 16L, "Denmark", "Copenhagen"),
    SEK(Currency.FX_SEK, "Europe/Stockholm", 8L, 16L, "Sweden", "Stockholm"),
    CHF(Currency.FX_CHF, "Europe/Zurich", 8L, 16L, "Switzerland", "Zurich"),
    JPY(Currency.FX_JPY, "Asia/Tokyo", 10L, 17L, "Japan", "Tokyo"),
    AUD(Currency.FX_AUD, "Australia/Sydney", 10L, 17L, "Australia", "Sydney"),
    NZD(Currency.FX_NZD, "NST", 12L, 19L, "New Zealand", "Wellington"),
    ;

    private final Currency currency;
    private final Timing timing;
    private final long marketCenterOpenTime;
    private final long marketCenterCloseTime;
    private final String marketCenter;
    private final String majorCity;
    private final MarketCenterIndex[] indexes;

    /**
     * Entries that pass no indexes get an empty array from the varargs, not null.
     */
    ForexCurrencyMapEntity(Currency currency, String timeZoneId, long marketCenterOpenTime, long marketCenterCloseTime, String marketCenter,
                           String majorCity, MarketCenterIndex ... indexes)
    {
        this.currency = currency;
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize instead of
        // throwing, so each ID here must be one the JRE knows.
        this.timing = new Timing(TimeZone.getTimeZone(timeZoneId));
        // open and close times are given in hours, stored in milliseconds
        this.marketCenterOpenTime = marketCenterOpenTime * 3600000;
        // For USD, the close hour 16 becomes 16 × 3,600,000 = 57,600,000 ms and the open hour 7
        // becomes 25,200,000 ms.
        this.marketCenterCloseTime = marketCenterCloseTime * 3600000;
        this.marketCenter = marketCenter;
        this.majorCity = majorCity;
        this.indexes = indexes;
    }

    public BufferedImage getOpenMarketImage(ForexCurrencyMapImageProvider valiumWrapper) {
        return valiumWrapper.getOpenMarketImage(this);
    }

    public BufferedImage getClosedMarketImage(ForexCurrencyMapImageProvider valiumWrapper) {
        return valiumWrapper.getClosedMarketImage(this);
    }

    public BufferedImage getFlagImage(ForexCurrencyMapImageProvider valiumWrapper) {
        return valiumWrapper.getFlagImage(this);
    }

    public String getMarketCenter() {
        return marketCenter;
    }

    public String getMajorCity() {
        return majorCity;
    }

    /**
     * Puts the city first, then the market center, e.g. "Chicago, United States" for USD.
     */
    public String getMarketCenterInfo() {
        return majorCity + ", " + marketCenter;
    }

    public Icon getCityIcon(ForexCurrencyMapImageProvider provider) {
        return provider.getCityIcon(this);
    }

    /**
     * Returns the constant's own array, which every caller shares.
     */
    public MarketCenterIndex[] getIndexes() {
        return indexes;
    }

    /**
     * Puts the argument's code before this entity's code; getReversePair swaps the order, so the
     * two give the same pair in opposite directions.
     */
    public String getDirectPair(Currency currency) {
        return currency.getCurrencyCode() +"/" + this.currency.getCurrencyCode();
    }

    public String getReversePair(Currency currency) {
        return this.currency.getCurrencyCode()+"/" + currency.getCurrencyCode();
    }

    public Currency getCurrency() {
        return currency;
    }

    public Timing getTiming() {
        return timing;
    }

    public long getMarketCenterOpenTime() {
        return marketCenterOpenTime;
    }

    public long getMarketCenterCloseTime() {
        return marketCenterCloseTime;
    }

    /**
     * Returns only the currency code, so concatenation and String.valueOf show the code rather
     * than the constant name.
     */
    @Override
    public String toString() {
        return currency.getCurrencyCode();
    }

    /**
     * Scans values() in declaration order and returns the first entry whose currency code equals
     * the argument. An unknown or null code yields null.
     */
    public static ForexCurrencyMapEntity findByCurrencyCode(String currencyCode) {
        for (ForexCurrencyMapEntity entity : ForexCurrencyMapEntity.values()) {
            if (entity.getCurrency().getCurrencyCode().equals(currencyCode)) {
                return entity;
            }
        }
        return null;
    }
}
