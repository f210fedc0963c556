/*
 * Defines the columns of a forex cash balance export, one row per ForexCashBalanceWrapper. Account
 * columns read the balance's owning ForexAccountWrapper, and the rest read the balance itself.
 * Amounts are formatted with formatMoneySpecial3, and the rate with formatPrice. Both then go
 * through ForexAccountExportEntity.format, which blanks "N/A" and removes commas.
 */
package com.fenvetro.tos.data.forex.reports.export;

import com.fenvetro.tos.data.forex.reports.ForexAccountWrapper;
import com.fenvetro.tos.data.forex.reports.ForexCashBalanceWrapper;

import static com.fenvetro.tos.data.forex.reports.export.ForexAccountExportEntity.format;
import static com.fenvetro.tos.util.InstrumentFormatters.formatMoneySpecial3;
import static com.fenvetro.tos.util.InstrumentFormatters.formatPrice;

public enum ForexBalanceExportEntity implements ForexExportEntity<ForexCashBalanceWrapper> {
    ACCOUNT_CODE("Account"),
    ACCOUNT_NAME("Name"),
    ACCOUNT_TYPE("Type"),
    ACCOUNT_KIND("Kind"),
    ACCOUNT_STATUS("Status"),

    FOREX_ACCOUNT("Forex Account"),

    CURRENCY("Currency"),
    BALANCE("Balance"),
    UNREALIZED("Unrealized"),

    SECURITY_ID("Security ID"),

    CONVERSION_RATE("Rate"),
    IN_CONVERSION("In Conversion"),
    IN_CONVERSION_BASE_CURRENCY("In Conversion Base Currency"),
    SETTLED("Settled"),
    BALANCE_BASE_CURRENCY("Balance Base Currency"),
    UNREALIZED_BASE_CURRENCY("Unrealized Base Currency"),
    SETTLED_BASE_CURRENCY("Settled Base Currency");


    /**
     * Header text returned by getName.
     */
    private final String name;


    ForexBalanceExportEntity(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFormattedValue(ForexCashBalanceWrapper cashBalanceWrapper) {
        // Fetched once before the switch and used by the six account-level constants.
        ForexAccountWrapper accountWrapper = cashBalanceWrapper.getAccountWrapper();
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

            case CURRENCY:
                // Exports the currency's code text rather than the enum constant name.
                return cashBalanceWrapper.getCurrency().getCurrencyCode();
            case SECURITY_ID:
                return Integer.toString(cashBalanceWrapper.getSecurityId());
            case BALANCE:
                return format(formatMoneySpecial3(cashBalanceWrapper.getBalance()));
            case UNREALIZED:
                return format(formatMoneySpecial3(cashBalanceWrapper.getUnrealized()));
            case CONVERSION_RATE:
                // The rate uses the price formatter rather than the money one used for amounts.
                return format(formatPrice(cashBalanceWrapper.getConversionRate()));
            case IN_CONVERSION:
                return format(formatMoneySpecial3(cashBalanceWrapper.getInConversion()));
            case IN_CONVERSION_BASE_CURRENCY:
                return format(formatMoneySpecial3(cashBalanceWrapper.getInConversionBaseCurrency()));
            case SETTLED:
                return format(formatMoneySpecial3(cashBalanceWrapper.getSettled()));
            case BALANCE_BASE_CURRENCY:
                return format(formatMoneySpecial3(cashBalanceWrapper.getBalanceBaseCurrency()));
            case UNREALIZED_BASE_CURRENCY:
                return format(formatMoneySpecial3(cashBalanceWrapper.getUnrealizedBaseCurrency()));
            case SETTLED_BASE_CURRENCY:
                return format(formatMoneySpecial3(cashBalanceWrapper.getSettledBaseCurrency()));

            // Every current constant has a case, so only a constant added without one would export
            // an empty string.
            default:
                return "";
        }
    }
}
