/*
 * Writes the customer financing report as a single seven-column table. It has one row per
 * financing entry, followed by a marked total row whose amount sits under the financing amount
 * column. Only the financing amount header carries the base currency, and the total is taken from
 * the report data rather than summed here.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxFinancingReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;

public class FinancingExporter extends ForexReportExporter<FxFinancingReportData> {
	/**
	 * Shared instance; the class has no instance state beyond static labels.
	 */
	static final FinancingExporter INSTANCE = new FinancingExporter();

	//@formatter:off
	private static final String CUSTOMER_FINANCING_REPORT = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.CustomerFinancingReport", "Customer Financing Report");
	private static final String TRANSACTION_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.TransactionDateTime", "Transaction Date/Time");
	private static final String CURRENCY_PAIR = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.CurrencyPair", "Currency Pair");
	private static final String POSITION_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.PositionAmount", "Position Amount");
	private static final String POSITION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.PositionRate", "Position Rate");
	private static final String TRANSACTION_ID = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.TransactionId", "Transaction ID");
	private static final String CONVERSION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.ConversionRate", "Conversion Rate");
	private static final String FINANCING_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.FinancingAmount", "Financing Amount");
	private static final String TOTAL_FINANCING_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.FinancingExporter.TotalFinancingAmount", "Total Financing Amount");
	//@formatter:on 

	@Override
	protected void exportSpecificData(Exporter exporter, FxFinancingReportData reportData) {
		// Used only to label the financing amount header and the total row.
		Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

		exporter.beginTable(TableStyle.NORMAL, CUSTOMER_FINANCING_REPORT);
		// Seven columns, ending with the financing amount in base currency; the total row below
		// relies on that amount being the last column.
		addTableHeaders(exporter,  
					TRANSACTION_DATE_TIME,
					CURRENCY_PAIR,
					POSITION_AMOUNT,
					POSITION_RATE,
					TRANSACTION_ID,
					CONVERSION_RATE,
					ForexReportViewConstructor.getLabelWithCurrency(FINANCING_AMOUNT, baseCurrency)
				);
			// Position amount uses quantity formatting, and both rates use quote formatting. The
			// conversion rate is the rate to the account currency, shown before the resulting cash
			// amount.
			for (FxFinancingReportData.Financing financing : reportData.getFinancing()) {
				addRow(exporter, 
						ForexReportViewConstructor.getDate(financing.getTrasactionDate()),
						financing.getSymbol(),
						ForexReportViewConstructor.getPositionQuantityString(financing.getPositionAmount()),
						ForexReportViewConstructor.getQuoteString(financing.getPositionRate()),
						String.valueOf(financing.getTransactionId()),
						ForexReportViewConstructor.getQuoteString(financing.getConversionRateToAccCurrency()),
						ForexReportViewConstructor.getMoneyString(financing.getCashAmount())
					);
			}
	
			// The label takes the first cell and five blanks fill columns two to six, so the total
			// lands in the seventh column under the financing amount. Adding or removing a header
			// column means changing the number of blanks to match.
			addRow(exporter, 
					RowStyle.NORMAL,
					CellStyle.NORMAL_MARKED,
					ForexReportViewConstructor.getLabelWithCurrencySemicolon(TOTAL_FINANCING_AMOUNT, baseCurrency),
					"",
					"",
					"",
					"",
					"",
					ForexReportViewConstructor.getMoneyString(reportData.getTotalFinancingAmount())
				);

		exporter.endTable();
	}


}
