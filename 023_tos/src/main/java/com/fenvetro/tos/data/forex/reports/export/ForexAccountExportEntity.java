/*
 * Defines the columns of a forex account export. Each constant holds a header name and renders its
 * value from a ForexAccountWrapper. Some values come directly from the wrapper and others from its
 * ForexAccountData. Money figures pass through formatMoneySpecial3 and then format, a helper the
 * balance and position export enums also import.
 */
package com.fenvetro.tos.data.forex.reports.export;

import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.reports.ForexAccountWrapper;

import static com.fenvetro.tos.util.CommonFormatters.formatPercent;
import static com.fenvetro.tos.util.InstrumentFormatters.formatMoneySpecial3;

public enum ForexAccountExportEntity implements ForexExportEntity<ForexAccountWrapper> {
    ACCOUNT_CODE("Account"),
    ACCOUNT_NAME("Name"),
    ACCOUNT_TYPE("Type"),
    ACCOUNT_KIND("Kind"),
    ACCOUNT_STATUS("Status"),

    BASE_CURRENCY("Base Currency"),
    BASE_CURRENCY_SECURITY_ID("Base Currency Security ID"),
    FOREX_TRADING_TYPE("Trading Type"),
    FOREX_ACCOUNT("Forex Account"),
    FOREX_BP("BP"),
    FOREX_MARGIN_PROFILE("Margin Profile"),
    FOREX_CASH("Cash"),
    FOREX_CASH_BY_CURRENT_RATE("Cash By Current Rate"),
    FOREX_UPL("Upl"),
    FOREX_FPL("Floating P/L"),
    FOREX_EQUITY("Equity"),
    FOREX_MARGIN("Margin"),
    FOREX_RISK_LEVEL("Risk Level"),
    FOREX_IN_CONVERSION("In conversion Cash"),
    FOREX_SETTLED_CASH("Settled Cash"),
    FOREX_YEAR_TO_DATE_COMMISSIONS("YTD fee"),
    FOREX_NON_BASE_CASH("Non-Base Cash");


    /**
     * Header text returned by getName.
     */
    private final String name;


    ForexAccountExportEntity(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFormattedValue(ForexAccountWrapper accountWrapper) {
        // Fetched before the switch for every constant, including those that read only the
        // wrapper.
        ForexAccountData fxAcc = accountWrapper.getForexAccountData();
        switch (this) {
            case ACCOUNT_CODE:
                return accountWrapper.getAccountKey().getAccountCode();
            case ACCOUNT_NAME:
                return accountWrapper.getName();
            case ACCOUNT_TYPE:
                return accountWrapper.getType().name();
            case ACCOUNT_KIND:
                return accountWrapper.getKind().getId();
            case ACCOUNT_STATUS:
                return accountWrapper.getStatus().getId();

            case FOREX_ACCOUNT:
                return accountWrapper.getForexAccount();
            case FOREX_BP:
                return format(formatMoneySpecial3(fxAcc.getForexBp()));

            case BASE_CURRENCY:
                return accountWrapper.getBaseCurrencySymbol();
            case BASE_CURRENCY_SECURITY_ID:
                return Integer.toString(accountWrapper.getSecurityId());

            case FOREX_TRADING_TYPE:
                return accountWrapper.getForexTradingType().name();
            case FOREX_MARGIN_PROFILE:
                return accountWrapper.getForexMarginProfile().getName();

            case FOREX_CASH:
                return format(formatMoneySpecial3(fxAcc.getCash()));
            case FOREX_CASH_BY_CURRENT_RATE:
                return format(formatMoneySpecial3(accountWrapper.getCashByCurrentRate()));
            case FOREX_UPL:
                return format(formatMoneySpecial3(fxAcc.getUpl()));
            case FOREX_FPL:
                return format(formatMoneySpecial3(fxAcc.getFloatingPL()));
            case FOREX_EQUITY:
                return format(formatMoneySpecial3(fxAcc.getEquity()));
            case FOREX_MARGIN:
                return format(formatMoneySpecial3(fxAcc.getMargin()));
            case FOREX_RISK_LEVEL:
                // drop the trailing percent sign
                String riskLevel = formatPercent(fxAcc.getRiskLevel());
                // A result ending in a percent sign loses its last character, e.g. "12.5%" gives
                // "12.5".
                return riskLevel.substring(0, riskLevel.length() - 1);
            case FOREX_IN_CONVERSION:
                return format(formatMoneySpecial3(accountWrapper.getInConversionCash()));
            case FOREX_SETTLED_CASH:
                return format(formatMoneySpecial3(accountWrapper.getSettledCash()));
            case FOREX_YEAR_TO_DATE_COMMISSIONS:
                return format(formatMoneySpecial3(fxAcc.getCommissionsYear()));
            case FOREX_NON_BASE_CASH:
                return format(formatMoneySpecial3(accountWrapper.getNonBaseCash()));

            // Every current constant has a case, so only a constant added without one would export
            // an empty string.
            default:
                return "";
        }
    }


    /**
     * Turns "N/A" into an empty string and strips commas, e.g. "1,234.56" becomes "1234.56". The
     * value must be non-null, since equals is called on it.
     */
    static String format(String value) {
        if (value.equals("N/A"))
            return "";
        if (value.indexOf(',') != -1)
            value = value.replace(",", "");
        return value;
    }
}
