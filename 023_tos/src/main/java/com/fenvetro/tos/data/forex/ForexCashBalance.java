/*
 * A cash balance for one forex currency that adds an unrealized amount to the common cash balance.
 * createBalanceMap turns a collection of balances into a read-only map keyed by currency, using an
 * indexer that reads each balance's currency. The indexer is one shared instance and deserializes
 * back to it. createNewBalance copies a balance with only the amount replaced.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AbstractCashBalance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.util.IndexedMap;
import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Balance for a particular currency used by all accounts which have at least one forex position in scope.
 */
public class ForexCashBalance extends AbstractCashBalance {
    private static final long serialVersionUID = -2428723561102535826L;

    /**
     * Returned for empty input, so callers get a read-only map in every case.
     */
    public static final Map<Currency, ForexCashBalance> EMPTY_MAP = Collections.emptyMap();
    public static final Indexer<Currency, ForexCashBalance> CURRENCY_INDEXER = new CurrencyIndexer();

    private final double unrealized;


    public static Map<Currency, ForexCashBalance> createBalanceMap(Collection<ForexCashBalance> balances) {
        // Null input is rejected with an exception that names the parameter.
        if (balances == null) {
            throw new NullPointerException("balances");
        }

        if (balances.isEmpty()) {
            return EMPTY_MAP;
        }

        IndexedMap<Currency, ForexCashBalance> map = new IndexedMap<>(CURRENCY_INDEXER);
        for (ForexCashBalance cb : balances) {
            // The key comes from CURRENCY_INDEXER, that is, from the balance's own currency.
            map.put(cb);
        }

        map.trimToSize(); // reduce memory footprint
        // Wrapped so holders of the map cannot change the balances through it.
        return Collections.unmodifiableMap(map);
    }


    public ForexCashBalance(Instrument instrument,
                            double balance,
                            double unrealized,
                            double commissionsDay,
                            ConvertibleParam commissionsDayDetail,
                            double commissionsYear,
                            ConvertibleParam commissionsYearDetail) {
        super(instrument, balance, commissionsDay, commissionsDayDetail, commissionsYear, commissionsYearDetail);
        // Checked after the superclass constructor has run; the message carries the instrument's
        // symbol.
        if (!instrument.isForexCurrency()) {
            throw new IllegalArgumentException("instrument is " + instrument.getSymbol());
        }
        this.unrealized = unrealized;
    }

    /**
     * Every other value is carried over, and the constructor's forex-currency check runs again.
     */
    public ForexCashBalance createNewBalance(double newBalanceAmount) {
        return new ForexCashBalance(getInstrument(),
            newBalanceAmount,
            getUnrealized(),
            getCommissionsDay(),
            getDetailedCommissionsDay(),
            getCommissionsYear(),
            getDetailedCommissionsYear());
    }

    public double getUnrealized() {
        return unrealized;
    }

    @Override
    public String toString() {
        return "ForexCashBalance(" + super.toString() +
            "; unrealized=" + unrealized + ")";
    }


    private static class CurrencyIndexer extends Indexer<Currency, ForexCashBalance> implements Serializable {
        private static final long serialVersionUID = -6695203548465712816L;
        @Override
        public Currency getObjectKey(ForexCashBalance value) {
            return value.getCurrency();
        }

        /**
         * Deserialization returns the shared indexer, so every map uses one indexer instance.
         */
        protected Object readResolve() {
            return CURRENCY_INDEXER;
        }
    }
}
