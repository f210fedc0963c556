/*
 * Caches the latest ETF record received for a subscribed symbol and turns its fields into display
 * strings on each getter call. An agent subscription delivers events to onEvent, which stores the
 * fund and runs the listener given to the constructor; reset clears the fund and runs the listener
 * too. Each getter returns a dash when no fund is cached or when the field holds its missing-value
 * marker, such as NaN, zero for a date or -1 for a count.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.etf;

import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundAgent;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundEvent;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.MoneyValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.util.TimeZone;

/**
 * <p>
 * Provides human-readable values representing ETF attributes to be displayed to the user.
 * <p>
 * Internally, this class contains {@link ExchangeTradedFund} in a cached form and provides getters that calculate
 * the corresponding attribute on-the-fly, formatted for the user.
 */
public class EtfValueProvider implements ExchangeTradedFundAgent.Listener {
    public static final String STATE_STREET_GLOBAL_ADVISORS = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfValueProvider.StateStreetGlobalAdvisors", "State Street Global Advisors");
    public static final String DASH_SIGN = "-";
    public static final ValueFormatter AMOUNT_FORMATTER = new MoneyValueFormatter("", 2);
    public static final ValueFormatter DOLLAR_FORMATTER = new MoneyValueFormatter("$", 2);

    private final ExchangeTradedFundAgent agent;
    private final Runnable listener;
    private ExchangeTradedFund fund;

    public EtfValueProvider(ContextDescriptor cd, final Runnable listener) {
        this.listener = listener;
        // Subscribes to the ETF event type only; the agent reports back through onEvent once
        // setListener registers this object.
        agent = new ExchangeTradedFundAgent(cd, new ExchangeTradedFundEvent.Type[]{ExchangeTradedFundEvent.Type.ETF});
        agent.setListener(this);
    }

    /**
     * A zero timestamp means no date and yields a dash; otherwise the date is formatted in the JVM
     * default time zone.
     */
    public String getAsOfDate() {
        return fund == null || fund.getAsOfDate() == 0 ?
            DASH_SIGN :
            CommonFormatters.formatDate(fund.getAsOfDate(), TimeZone.getDefault());
    }

    public String getNumberOfHoldings() {
        // Only -1 marks the count as missing, so a fund with zero holdings still prints "0".
        return fund == null || fund.getNumberOfHoldings() == -1 ?
            DASH_SIGN :
            String.valueOf(fund.getNumberOfHoldings());
    }

    public String getNav() {
        return fund == null || Double.isNaN(fund.getNav()) ?
            DASH_SIGN :
            InstrumentFormatters.formatMoney(fund.getNav());
    }

    public String getSharesOutstanding() {
        return fund == null || Double.isNaN(fund.getSharesOutstanding()) ?
            DASH_SIGN :
            AMOUNT_FORMATTER.format(new double[]{fund.getSharesOutstanding()})[0];
    }

    public String getTotalNetAssets() {
        return fund == null || Double.isNaN(fund.getTotalNetAssets()) ?
            DASH_SIGN :
            DOLLAR_FORMATTER.format(new double[]{fund.getTotalNetAssets()})[0];
    }

    public String getGrossExpenseRatio() {
        return fund == null || Double.isNaN(fund.getGrossExpenseRatio()) ?
            DASH_SIGN :
            CommonFormatters.formatPercent(fund.getGrossExpenseRatio());
    }

    public String getInceptionDate() {
        return fund == null || fund.getInceptionDate() == 0 ?
            DASH_SIGN :
            CommonFormatters.formatDate(fund.getInceptionDate(), TimeZone.getDefault());
    }

    public String getDistributionFrequency() {
        // A fund with UNDEFINED frequency also shows a dash, through DistributionFrequencyUiName,
        // the same text as a null frequency.
        return fund == null || fund.getDistributionFrequency() == null ?
            DASH_SIGN :
            DistributionFrequencyUiName.get(fund.getDistributionFrequency());
    }

    public String getIndexDividendYield() {
        return fund == null || Double.isNaN(fund.getIndexDividendYield()) ?
            DASH_SIGN :
            CommonFormatters.formatPercent(fund.getIndexDividendYield());
    }

    public String getIssuer() {
        // Reads nothing from the fund; any cached fund yields the same fixed localized issuer
        // string.
        return fund == null ?
            DASH_SIGN :
            STATE_STREET_GLOBAL_ADVISORS;
    }

    @Override
    public void onEvent(ExchangeTradedFundEvent e) {
        // The fund is replaced, not merged. The listener runs after the field is set, so callbacks
        // read the new values.
        fund = e.getFund();
        listener.run();
    }

    public void setSymbol(String symbol) {
        agent.setSubscription(symbol);
    }

    public void reset() {
        // Unlike setSymbol, this takes effect at once: every getter returns a dash and the
        // listener is notified.
        fund = null;
        listener.run();
    }
}
