/*
 * Writes the account summary report into an Exporter as two tables. The equity summary has one row
 * per balance figure. The activity summary has one row per spot instrument followed by a
 * profit/loss total row. All money values go through ForexReportViewConstructor formatting, and
 * the amount headers carry the account's base currency. An explanation text sits between the two
 * tables, and the totals in the second table reuse the same report-wide sums as the first.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.forex.reports.view.AccountSummaryViewConstructor;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;

public class AccountSummaryReportExporter extends ForexReportExporter<FxAccountSummaryReportData> {

	/**
	 * Shared instance; the class holds only static label constants, so one instance serves every
	 * export.
	 */
	static final AccountSummaryReportExporter INSTANCE = new AccountSummaryReportExporter();

	//@formatter:off
	private static final String EQUITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.EquitySummary", "Equity Summary");
	private static final String TRANSACTION_DESCRIPTION = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.TransactionDescription", "Transaction Description");
	private static final String AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Amount", "Amount");
	private static final String BEGINNING_CASH_BALANCE = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.BeginningCashBalance", "Beginning Cash Balance");
	private static final String DEPOSITS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Deposits", "Deposits");
	private static final String WITHDRAWALS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Withdrawals", "Withdrawals");
	private static final String ADJUSTMENTS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Adjustments", "Adjustments");
	private static final String FINANCING = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Financing", "Financing");
	private static final String COMISSIONS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.Comissions", "Comissions");
	private static final String SETTLED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.SettledProfitLoss", "Settled Profit/Loss");
	/**
	 * Its default text differs from UNREALIZED_PROFIT_LOSS1 only by the trailing asterisk. This
	 * one labels the equity summary row, while the other labels the activity summary column
	 * header.
	 */
	private static final String UNREALIZED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.UnrealizedProfitLoss", "Unrealized Profit/Loss *");
	private static final String FLOATING_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.FloatingProfitLoss", "Floating Profit/Loss");
	private static final String ENDING_ACCOUNT_EQUITY = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.EndingAccountEquity", "Ending Account Equity");
	private static final String MARGIN_REQUIREMENT = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.MarginRequirement", "Margin Requirement");
	private static final String ACTIVITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.ActivitySummary", "Activity Summary");
	private static final String SPOT_FOREX = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.SpotForex", "Spot Forex");
	private static final String UNREALIZED_PROFIT_LOSS1 = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.UnrealizedProfitLoss1", "Unrealized Profit/Loss");
	private static final String PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.AccountSummaryReportExporter.ProfitLoss","Profit/Loss");
	//@formatter:on 

	@Override
	protected void exportSpecificData(Exporter exporter, FxAccountSummaryReportData reportData) {
		// The base currency only decorates the amount headers; the amounts themselves are
		// formatted as delivered in the report data.
		Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

		exporter.beginTable(TableStyle.NORMAL, EQUITY_SUMMARY);
		// Two columns: the row description and the amount labelled with the base currency.
		addTableHeaders(exporter,  
					ColumnStyle.LEFT,
					TRANSACTION_DESCRIPTION,
					ForexReportViewConstructor.getLabelWithCurrency(AMOUNT, baseCurrency)
				);  
		
		// Rows alternate gray and plain, starting with gray; inserting or removing a row means
		// flipping the style of every row after it to keep the stripes.
		addGrayRow(exporter, BEGINNING_CASH_BALANCE, ForexReportViewConstructor.getMoneyString(reportData.getBeginningCashBalance()));
		addRow(exporter, DEPOSITS, ForexReportViewConstructor.getMoneyString(reportData.getDepositsSum()));
		addGrayRow(exporter, WITHDRAWALS, ForexReportViewConstructor.getMoneyString(reportData.getWithdrawalsSum()));
		addRow(exporter, ADJUSTMENTS, ForexReportViewConstructor.getMoneyString(reportData.getAdjustmentsSum()));
		addGrayRow(exporter, FINANCING, ForexReportViewConstructor.getMoneyString(reportData.getFinancingSum()));
		addRow(exporter, COMISSIONS, ForexReportViewConstructor.getMoneyString(reportData.getComissionsSum()));
		addGrayRow(exporter, SETTLED_PROFIT_LOSS, ForexReportViewConstructor.getMoneyString(reportData.getSettledPLSum()));
		addRow(exporter, UNREALIZED_PROFIT_LOSS, ForexReportViewConstructor.getMoneyString(reportData.getUnrealizedPLSum()));
		addGrayRow(exporter, FLOATING_PROFIT_LOSS, ForexReportViewConstructor.getMoneyString(reportData.getFPLSum()));
		addRow(exporter, ENDING_ACCOUNT_EQUITY, ForexReportViewConstructor.getMoneyString(reportData.getEndingEquity()));
		addGrayRow(exporter, MARGIN_REQUIREMENT, ForexReportViewConstructor.getMoneyString(reportData.getEndingMargin()));

		exporter.endTable();
		// The explanation text is framed by empty lines so it stands apart from both tables.
		exporter.addEmptyLine();
		addPlainText(exporter, AccountSummaryViewConstructor.EXPLANATION_LABEL);
		exporter.addEmptyLine();

		exporter.beginTable(TableStyle.NORMAL, ACTIVITY_SUMMARY);
		// Four columns: instrument symbol, then settled, unrealized and floating profit/loss, each
		// labelled with the base currency.
		addTableHeaders(exporter,  
					ColumnStyle.CENTER,
					SPOT_FOREX,
					ForexReportViewConstructor.getLabelWithCurrency(SETTLED_PROFIT_LOSS, baseCurrency),
					ForexReportViewConstructor.getLabelWithCurrency(UNREALIZED_PROFIT_LOSS1, baseCurrency),
					ForexReportViewConstructor.getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency)
				);
		
		// One row per spot transaction, in the order the report data lists them. With no
		// transactions, the table still gets its header and the footer row.
		for (FxAccountSummaryReportData.SpotTransaction spotTransaction : reportData.getSpotTransactions()) {
			exportSpotTransaction(exporter, spotTransaction );
		}

		//footer
		addRow(exporter, 
				ForexReportViewConstructor.getLabelWithCurrencySemicolon(PROFIT_LOSS, baseCurrency),
				ForexReportViewConstructor.getMoneyString(reportData.getSettledPLSum()),
				ForexReportViewConstructor.getMoneyString(reportData.getUnrealizedPLSum()),
				ForexReportViewConstructor.getMoneyString(reportData.getFPLSum()));

		// The footer totals come from the report-wide sums rather than from adding up the rows
		// above. They therefore match the settled, unrealized and floating figures in the equity
		// table.
		exporter.endTable();
	}

	/**
	 * Cell order must match the activity summary header: symbol, settled, unrealized, floating.
	 */
	private static void exportSpotTransaction(Exporter exporter, FxAccountSummaryReportData.SpotTransaction spotTransaction) {
		//@formatter:off
		addRow(exporter, 
					spotTransaction.getForexInstrument().getSymbol(),
					ForexReportViewConstructor.getMoneyString(spotTransaction.getSettledPl()),
					ForexReportViewConstructor.getMoneyString(spotTransaction.getUnrealizedPl()),
					ForexReportViewConstructor.getMoneyString(spotTransaction.getFpl())
				);
		//@formatter:on
	}
}
