/*
 * Formats money and buying-power values, and converts them into the context's display currency
 * first where needed. The convert methods take the source currency from the entity and the display
 * currency from the context, both falling back to USD when absent. They convert through
 * ConversionRateUtil and format through InstrumentFormatters or TradingFormatters. The currency
 * passed to formatting only decides a debug marker that prefixes non-USD values with "#".
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingFormatters;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ExtCommonFormatters {

    /**
     * Boolean.getBoolean is true only when the system property cad_account.debug equals "true",
     * ignoring case; it is read once when the class loads.
     */
    private static final boolean CAD_ACCOUNT_DEBUG = Boolean.getBoolean("cad_account.debug");

    private ExtCommonFormatters() {}
    private static String addPrefix(Currency currency, String s) {
        // A null or USD currency never gets the marker; with the flag on, any other currency turns
        // the formatted text s into "#" followed by s.
        return CAD_ACCOUNT_DEBUG && currency != null && !currency.isUsd() ? "#" + s : s;
    }

    @NotNull
    public static String formatMoney(double value, Currency currency) {
        return addPrefix(currency, InstrumentFormatters.formatMoney(value));
    }

    @NotNull
    public static String formatMoney(double value, ContextDescriptor cd) {
        return formatMoney(value, getDisplayCurency(cd));
    }

    public static String formatMoneySpecial(double value, Currency currency) {
        return addPrefix(currency, InstrumentFormatters.formatMoneySpecial(value));
    }

    public static String formatMoneyWithSign(double value, Currency currency) {
        // Negative values are formatted from their magnitude with an explicit minus, so -12.5
        // becomes "-" plus the text for 12.5, and any marker goes in front of that minus.
        if (value >= 0)
            return formatMoney(value, currency);
        return addPrefix(currency, "-" + InstrumentFormatters.formatMoney(-value));
    }

    public static String formatBP(double value, Currency currency) {
        return addPrefix(currency, TradingFormatters.formatBP(value));
    }

    private static Currency getDisplayCurency(ContextDescriptor cd) {
        // A null context falls back to USD, which also leaves out the debug marker.
        return cd != null ? DisplayCurrencyProperty.KEY.getValue(cd) : Currency.USD;
    }

    private static Currency getEntityCurrency(MulticurrencyEntity entity) {
        return entity != null ? entity.getCurrency() : Currency.USD;
    }

    private static double convert(double value, ContextDescriptor cd, Currency source) {
        return ConversionRateUtil.convertToDisplayCurrency(value, cd, source);
    }

    public static String convertAndFormatMoney(double value, ContextDescriptor cd, MulticurrencyEntity entity) {
        Currency source = getEntityCurrency(entity);
        // The value is converted from the entity's currency, or from USD without an entity, and
        // the display currency is passed only to pick the prefix.
        return formatMoney(convert(value, cd, source), getDisplayCurency(cd));
    }

    public static String convertAndFormatMoneyRealtimeAndHistoric(double value, ContextDescriptor cd, MulticurrencyEntity entity, Account account) {
        Currency source = getEntityCurrency(entity);
        double converted = ConversionRateUtil.convertToDisplayCurrencyRealtimeAndHistoric(value, cd, source, account);
        return formatMoney(converted, getDisplayCurency(cd));
    }

    public static String convertAndFormatWithAdjustedRate(ForexPositionEntity fpe,
                                                          ContextDescriptor cd,
                                                          MulticurrencyEntity entity,
                                                          BiFunction<ForexPositionData, CurrencyConverter, Double> getAmount)
    {
        return convertAndFormatWithAdjustedRate(fpe, cd, entity,
                data -> getAmount.apply(data, CurrencyConverterProperty.getCurrencyConverter(cd)));
    }

    public static String convertAndFormatWithAdjustedRate(ForexPositionEntity fpe,
                                                          ContextDescriptor cd,
                                                          MulticurrencyEntity entity,
                                                          Function<ForexPositionData, Double> getAmount)
    {
        // With no position entity or no positions, the result is a formatted zero in the display
        // currency.
        if (fpe == null || fpe.getPositions() == null) {
            return formatMoney(0, getDisplayCurency(cd));
        }
        Account account = fpe.getAccount();
        Currency entityCurrency = getEntityCurrency(entity);
        // Resolved through findByCurrencyCode with the account's forex currency; the partition
        // below compares each target currency with this resolved value by identity.
        Currency displayCurrency = Currency.findByCurrencyCode(getDisplayCurency(cd).getCurrencyCode(), true, account.getForexCurrency());
        // Positions without forex data are dropped first; partitioningBy always yields both the
        // true and the false key, so the two get calls below never return null.
        Map<Boolean, List<ForexPositionData>> forexValues = fpe.getPositions().stream()
                .map(Position::getForexPositionData)
                .filter(Objects::nonNull)
                .collect(Collectors.partitioningBy(fpd -> fpd.getTargetCurrency() == displayCurrency));

        // Amounts whose target is already the display currency are added as they are, while each
        // other amount is converted from the entity currency at the markup rate. For example, 100
        // with a display-currency target and 50 with another target give 100 plus the converted
        // 50.
        double sumConvertedValues = forexValues.get(true).stream().mapToDouble(getAmount::apply).sum();
        double sumValuesAfterConversion = forexValues.get(false).stream().mapToDouble(getAmount::apply)
                .map(amount -> ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(amount, cd, entityCurrency, account))
                .sum();

        return formatMoney(sumConvertedValues + sumValuesAfterConversion, getDisplayCurency(cd));
    }

    public static String convertAndFormatMoneySpecial(double value, ContextDescriptor cd, MulticurrencyEntity entity) {
        Currency source = getEntityCurrency(entity);
        return formatMoneySpecial(convert(value, cd, source), getDisplayCurency(cd));
    }

    public static String convertAndFormatMoneyWithSign(double value, ContextDescriptor cd, MulticurrencyEntity entity) {
        Currency source = getEntityCurrency(entity);
        return formatMoneyWithSign(convert(value, cd, source), getDisplayCurency(cd));
    }

    public static String convertAndFormatBP(double value, ContextDescriptor cd, MulticurrencyEntity entity) {
        Currency source = getEntityCurrency(entity);
        return formatBP(convert(value, cd, source), getDisplayCurency(cd));
    }

}
