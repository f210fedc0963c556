/*
 * Writes the conversion activity report as a single eight-column table with one row per currency
 * conversion, and asks for landscape printing. Cells are formatted through
 * ForexReportViewConstructor: dates, currency symbols, money amounts and conversion rates as
 * quotes.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxConversionActivityReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;

public class ConversionActivityExporter extends ForexReportExporter<FxConversionActivityReportData>{

	/**
	 * Shared instance; the class has no instance state beyond static labels.
	 */
	static final ConversionActivityExporter INSTANCE = new ConversionActivityExporter();

	//@formatter:off
	private static final String CONVERSION_ACTIVITY_DETAIL = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.ConversionActivityDetail", "Conversion Activity Detail");
	private static final String TRANSACTION_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.TransactionDateTime","Transaction Date/Time");
	private static final String COUNTER_CURRENCY = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.CounterCurrency","Counter Currency");
	private static final String BASE_CURRENCY = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.BaseCurrency","Base Currency");
	private static final String BASE_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.BaseCurrencyAmount", "Base Currency Amount");
	private static final String CONVERSION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.ConversionRate", "Conversion Rate");
	private static final String COUNTER_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.CounterCurrencyAmount", "Counter Currency Amount");
	private static final String FEE = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.Fee", "Fee");
	private static final String TRANSACTION_ID = LocalizerHook.getString_u("usermonitor.forex.reports.export.ConversionActivityExporter.TransactionId", "Transaction ID");
	//@formatter:on 

	@Override
	protected void exportSpecificData(Exporter exporter, FxConversionActivityReportData reportData) {
		// Used only to label the fee header with the account's base currency.
		Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

		exporter.beginTable(TableStyle.NORMAL, CONVERSION_ACTIVITY_DETAIL);
		// The header order fixes the column order, and each addRow in the loop below must list its
		// cells in this same order.
		addTableHeaders(exporter, 
				TRANSACTION_DATE_TIME,
				COUNTER_CURRENCY,
				BASE_CURRENCY,
				BASE_CURRENCY_AMOUNT,
				CONVERSION_RATE,
				COUNTER_CURRENCY_AMOUNT,
				ForexReportViewConstructor.getLabelWithCurrency(FEE, baseCurrency),
				TRANSACTION_ID
			);

		//@formatter:off
		for (FxConversionActivityReportData.ConversionActivity conversionActivity : reportData.getConversionActivities()) {
			// For each conversion, the account currency fills the base currency column. The
			// conversion rate uses quote formatting rather than money formatting, and the
			// transaction id is written as its plain string value.
			addRow(exporter, 
					ForexReportViewConstructor.getDate(conversionActivity.getTransactionTime()),
					conversionActivity.getCounterCurrency().getSymbol(),
					conversionActivity.getAccountCurrency().getSymbol(),
					ForexReportViewConstructor.getMoneyString(conversionActivity.getAccountCurrencyAmount()),
					ForexReportViewConstructor.getQuoteString(conversionActivity.getConversionRate()),
					ForexReportViewConstructor.getMoneyString(conversionActivity.getCounterCurrencyAmount()),
					ForexReportViewConstructor.getMoneyString(conversionActivity.getFee()),
					String.valueOf(conversionActivity.getTransactionId())
				);
		}
		//@formatter:on

		exporter.endTable();
	}

	/**
	 * Returns true so this eight-column table prints in landscape.
	 */
	@Override
	protected boolean useLandscapePrinting() {
		return true;
	}
}
