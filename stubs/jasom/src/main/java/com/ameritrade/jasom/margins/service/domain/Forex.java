// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A currency pair: base currency priced in the term currency. A conversion pair converts the term
 * currency to the account currency when the account holds neither.
 */
public class Forex extends DeliverableSecurity {
    private static final long serialVersionUID = 1L;

    private Currency baseCurrency;
    private Currency termCurrency;
    private Forex conversionPair;
    private Currency accountCurrency;

    public Currency getBaseCurrency() { return baseCurrency; }
    public void setBaseCurrency(Currency baseCurrency) { this.baseCurrency = baseCurrency; }
    public Currency getTermCurrency() { return termCurrency; }
    public void setTermCurrency(Currency termCurrency) { this.termCurrency = termCurrency; }
    public Forex getConversionPair() { return conversionPair; }
    public void setConversionPair(Forex conversionPair) { this.conversionPair = conversionPair; }

    /**
     * @return the account's currency: as set, else the term currency of the conversion pair, else
     * the term currency.
     */
    public Currency getAccountCurrency() {
        if (accountCurrency != null)
            return accountCurrency;
        return conversionPair != null ? conversionPair.getTermCurrency() : termCurrency;
    }

    public void setAccountCurrency(Currency accountCurrency) {
        this.accountCurrency = accountCurrency;
    }

    /**
     * @return the price a trade pays now: the ask to buy, the bid to sell; the last price when the
     * side has none.
     */
    public double getRealTimePrice(boolean buy) {
        MarketQuote quote = getQuote();
        double price = quote == null ? Double.NaN : buy ? quote.getAsk() : quote.getBid();
        return Double.isNaN(price) ? getPrice() : price;
    }

    /**
     * @return rate from the term currency to the account currency: the conversion pair's price,
     * or 1 without a conversion pair.
     */
    public double getConversionRate() {
        if (conversionPair == null)
            return 1;
        double rate = conversionPair.getPrice();
        return Double.isNaN(rate) || rate == 0 ? 1 : rate;
    }
}
