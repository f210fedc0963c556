/*
 * Converts a money value from a source currency into the display currency of a context. The plain
 * overloads convert straight to the display currency. The realtime-and-historic and markup
 * variants pick the target through resolveTargetCurrency, which can use the account's currency as
 * the default. The markup variants also need a financing data central and the account's financing
 * profile. Most paths return the input unchanged when the context or source is null or when source
 * equals target. Markup paths return NaN when a central they need is absent.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataCentral;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.tables.ComparableValue;

public class ConversionRateUtil {

	private ConversionRateUtil() {
	}

	public static double convertToDisplayCurrency(double value, ContextDescriptor cd, Currency source) {
		// A missing context or source means there is nothing to convert against, so the value
		// passes through.
		if (cd == null || source == null) return value;
		Currency target = DisplayCurrencyProperty.KEY.getValue(cd);
		if (source == target) return value;
		ConversionRateCentral crc = ConversionRateCentral.lookup(cd);
		// Without a conversion rate central in the context, the value is returned unconverted
		// rather than failing.
		if (crc == null) return value;
		return crc.getCurrencyConverter().convert(source, target, value);
	}

	public static double convertToDisplayCurrency(double value, ContextDescriptor cd, MulticurrencyEntity entity) {
		// A null entity is treated as priced in USD.
		return convertToDisplayCurrency(value, cd, entity == null ? Currency.USD : entity.getCurrency());
	}

	public static double convertToDisplayCurrency(double value, ComparableValue cv, MulticurrencyEntity entity) {
		// cv must not be null; only its context descriptor is used.
		return convertToDisplayCurrency(value, cv.getContextDescriptor(), entity);
	}

	public static double convertToDisplayCurrencyRealtimeAndHistoric(double value, ContextDescriptor cd, Currency source, Account account) {
		if (cd == null || source == null) return value;
		Currency target = resolveTargetCurrency(cd, source, account);
		if (source == target) return value;
		// The converter comes from the context's CurrencyConverterProperty here, not from the
		// conversion rate central used by the plain overloads.
		CurrencyConverter converter = CurrencyConverterProperty.getCurrencyConverter(cd);
		return converter.convert(source, target, value);
	}

	/**
	 * Converts the value with the markup currency converter of the conversion rate central;
	 * returns NaN when the central is not available.
	 */
	public static double convertToDisplayCurrencyWithMarkupRate(double value, ContextDescriptor cd, Currency source, Account account) {
		if (cd == null) return value;
		ConversionRateCentral crc = ConversionRateCentral.lookup(cd);
		// Here NaN, not the input value, signals that no central is available, so callers must
		// handle NaN.
		if (crc == null) return Double.NaN;
		MarkupCurrencyConverter markupConverter = crc.getMarkupCurrencyConverter();
		return convertWithMarkupRate(value, cd, source, account, markupConverter);
	}

	public static double convertToDisplayCurrencyRealtimeAndHistoricWithMarkupRate(double value, ContextDescriptor cd, Currency source, Account account) {
		if (cd == null) return value;
		CurrencyConverter converter = CurrencyConverterProperty.getCurrencyConverter(cd);
		// Wraps the context's converter so the markup is applied over the realtime and historic
		// rates.
		MarkupCurrencyConverter markupConverter = new MarkupCurrencyConverter(converter);
		return convertWithMarkupRate(value, cd, source, account, markupConverter);
	}

	private static double convertWithMarkupRate(double value, ContextDescriptor cd, Currency source, Account account, MarkupCurrencyConverter markupConverter) {
		if (cd == null || source == null) return value;
		Currency target = resolveTargetCurrency(cd, source, account);
		if (source == target) return value;
		FinancingDataCentral fdc = FinancingDataCentral.KEY.getValue(cd);
		// The financing data central is only checked for presence; when it is absent the result is
		// NaN.
		if (fdc == null) return Double.NaN;
		// account must be non-null whenever source and target differ, because its financing
		// profile is read here.
		FinancingProfile financingProfile = account.getSummary().getFinancingProfile();
		return markupConverter.convert(source, target, financingProfile, value);
	}

	private static Currency resolveTargetCurrency(ContextDescriptor cd, Currency source, Account account) {
		Currency displayCurrency = DisplayCurrencyProperty.KEY.getValue(cd);
		// With an account, the default is the account currency of the same kind as the source
		// (forex or regular). Without one, it is the display currency.
		Currency defaultCurrency = account == null ? displayCurrency : getAccountCurrency(source, account);
		// The display currency's code is passed together with the source's forex flag and the
		// default chosen above.
		return Currency.findByCurrencyCode(displayCurrency.getCurrencyCode(), source.isForex(), defaultCurrency);
	}

	private static Currency getAccountCurrency(Currency source, Account account) {
		return source.isForex() ? account.getForexCurrency() : account.getCurrency();
	}

	public static double convertToDisplayCurrencyWithMarkupRate(double value, ComparableValue cv, MulticurrencyEntity entity, Account account) {
		// Unlike the ContextDescriptor overload, cv and entity must both be non-null here, since
		// there is no USD fallback.
		return convertToDisplayCurrencyWithMarkupRate(value, cv.getContextDescriptor(), entity.getCurrency(), account);
	}
}
