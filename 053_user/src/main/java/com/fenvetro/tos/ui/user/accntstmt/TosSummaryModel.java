/*
 * Supplies the two table models of the account summary: a title table with the single NET_LIQ row
 * and a main table with twenty rows, each driven by an AccountDisplayingRule. Both models are
 * built once in the constructor from the same ContextDescriptor and are handed out unchanged by
 * the getters. setAccount forwards one account to both, so the title and main rows always describe
 * the same account.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.util.InstrumentFormatters;

import javax.swing.table.TableModel;

class TosSummaryModel extends AbstractSummaryModel {
	
	/**
	 * Text the money formatter produces for NaN, that is, for a value that is not a number.
	 */
	static final String NO_MONEY = InstrumentFormatters.formatMoney(Double.NaN);

	private final SummaryTableModel titleModel;
	private final SummaryTableModel mainModel;

	TosSummaryModel(ContextDescriptor cd) {
		AccountDisplayingRule[] summary_title_rows = {
			AccountDisplayingRule.NET_LIQ
		};
		// Order matters: TosSummaryPanel picks its tooltips by row index, so index 0 must stay
		// STOCK_BP and index 1 OPTION_BP.
		AccountDisplayingRule[] summary_rows = {
			AccountDisplayingRule.STOCK_BP,
			AccountDisplayingRule.OPTION_BP,
			AccountDisplayingRule.DTBP,
			AccountDisplayingRule.UNSETTLED_CASH,
			AccountDisplayingRule.INTRADAY_LIQ_FUNDS,
			AccountDisplayingRule.REGULAR_FUTURES_MARGIN,
			AccountDisplayingRule.INTRADAY_FUTURES_MARGIN,
			AccountDisplayingRule.INTRADAY_FUTURES_MARGIN_PERCENTAGE,
			AccountDisplayingRule.AVAILABLE_FUNDS_FOR_TRADING,
			AccountDisplayingRule.LONG_STOCK_VALUE,
			AccountDisplayingRule.LONG_MARGINABLE_VALUE,
			AccountDisplayingRule.SHORT_MARGINABLE_VALUE,
			AccountDisplayingRule.MARGIN_EQUITY,
			AccountDisplayingRule.EQUITY_PERCENTAGE,
			AccountDisplayingRule.MAINTENANCE_REQUIREMENT,
			AccountDisplayingRule.MONEY_MARKET_BALANCE,
			AccountDisplayingRule.EQUITY_COMMISSIONS_FEES_YTD,
			AccountDisplayingRule.FUTURES_COMMISSIONS_YTD,
			AccountDisplayingRule.TOTAL_COMMISSIONS_FEES_YTD,
			AccountDisplayingRule.OVERNIGHT_FUTURES_BP
		};
		titleModel = new SummaryTableModel(cd, summary_title_rows);
		mainModel = new SummaryTableModel(cd, summary_rows);
	}

	@Override
	protected TableModel getTitleModel() {
		return titleModel;
	}

	@Override
	protected TableModel getMainModel() {
		return mainModel;
	}

	@Override
	protected void setAccount(Account account) {
		// Title first, then main; each call goes through the base class helper with the matching
		// model.
		setAccount(account, titleModel);
		setAccount(account, mainModel);
	}

	@Override
	protected boolean isVisible() {
		// Returns true whatever the account, so this summary is never hidden by its model.
		return true;
	}
}
