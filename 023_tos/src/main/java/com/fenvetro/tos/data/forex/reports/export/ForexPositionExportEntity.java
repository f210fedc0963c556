/*
 * Defines the columns of a forex position export, each rendering one value of a
 * ForexPositionWrapper. Account columns go through the position's account wrapper. Position
 * columns read the wrapper's snapshot fields, and base-currency columns use its getters that
 * multiply by the stored conversion rate. Prices and the rate use formatPrice, the mark change
 * uses formatNetChange, and amounts use formatMoneySpecial3. All of these then pass through the
 * shared format cleanup.
 */
package com.fenvetro.tos.data.forex.reports.export;

import com.fenvetro.tos.data.forex.reports.ForexAccountWrapper;
import com.fenvetro.tos.data.forex.reports.ForexPositionWrapper;
import com.fenvetro.tos.qdext.DoubleFormat;

import static com.fenvetro.tos.data.forex.reports.export.ForexAccountExportEntity.format;
import static com.fenvetro.tos.util.CommonFormatters.formatNetChange;
import static com.fenvetro.tos.util.InstrumentFormatters.formatMoneySpecial3;
import static com.fenvetro.tos.util.InstrumentFormatters.formatPrice;

public enum ForexPositionExportEntity implements ForexExportEntity<ForexPositionWrapper> {
    ACCOUNT_CODE("Account"),
    ACCOUNT_NAME("Name"),
    ACCOUNT_TYPE("Type"),
    ACCOUNT_KIND("Kind"),
    ACCOUNT_STATUS("Status"),
    FOREX_ACCOUNT("Forex Account"),

    INSTRUMENT("Instrument"),
    QUANTITY("Quantity"),
    TRADE_PRICE("Trade Price"),
    MARK("Mark"),
    MARK_CHANGE("Mark Change"),
    FPL("FPL"),
    PL_YEAR("P/L Year"),
    UPL("Unrealized P/L"),
    BP_EFFECT("BP Effect"),
    MARGIN("Margin"),
    SECURITY_ID("Security ID"),
    CONVERSION_RATE("Rate"),
    FPL_BASE_CURRENCY("FPL Base Currency"),
    PL_DAY_BASE_CURRENCY("P/L Day Base Currency"),
    PL_YEAR_BASE_CURRENCY("P/L Year Base Currency"),
    UPL_BASE_CURRENCY("Unrealized P/L Base Currency"),
    BP_EFFECT_BASE_CURRENCY("BP Effect Base Currency"),
    MARGIN_BASE_CURRENCY("Margin Base Currency");


    /**
     * Header text returned by getName.
     */
    private final String name;


    ForexPositionExportEntity(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFormattedValue(ForexPositionWrapper positionWrapper) {
        // Fetched once before the switch and used by the six account-level constants.
        ForexAccountWrapper accountWrapper = positionWrapper.getAccountWrapper();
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

            case INSTRUMENT:
                return positionWrapper.getSymbol();
            case SECURITY_ID:
                return Integer.toString(positionWrapper.getSecurityId());

            case QUANTITY:
                // Quantity is formatted with DoubleFormat.DOUBLE3 and, unlike the other numeric
                // columns, is not passed through format.
                return DoubleFormat.DOUBLE3.format(positionWrapper.getQuantity());
            case TRADE_PRICE:
                return format(formatPrice(positionWrapper.getTradePrice()));
            case MARK:
                return format(formatPrice(positionWrapper.getMark()));
            case MARK_CHANGE:
                // A mark change of 0.0050 is rendered by the net-change formatter, then cleaned by
                // format.
                return format(formatNetChange(positionWrapper.getMarkChange()));

            case FPL:
                return format(formatMoneySpecial3(positionWrapper.getFpl()));
            case PL_YEAR:
                return format(formatMoneySpecial3(positionWrapper.getPlYear()));
            case UPL:
                return format(formatMoneySpecial3(positionWrapper.getUpl()));
            case BP_EFFECT:
                return format(formatMoneySpecial3(positionWrapper.getBpEffect()));
            case MARGIN:
                return format(formatMoneySpecial3(positionWrapper.getMargin()));
            case CONVERSION_RATE:
                // The rate uses the price formatter, as in the balance export.
                return format(formatPrice(positionWrapper.getConversionRate()));
            case FPL_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getFplBaseCurrency()));
            case PL_DAY_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getPlDayBaseCurrency()));
            case PL_YEAR_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getPlYearBaseCurrency()));
            case UPL_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getUplBaseCurrency()));
            case BP_EFFECT_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getBpEffectBaseCurrency()));
            case MARGIN_BASE_CURRENCY:
                return format(formatMoneySpecial3(positionWrapper.getMarginBaseCurrency()));

            // Every current constant has a case, so only a constant added without one would export
            // an empty string.
            default:
                return "";
        }
    }


}
