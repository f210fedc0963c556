/*
 * Table model that lays out up to five days of an account's net liquidating value and day-trade
 * counts, along with date and day-label rows, in a fixed four-by-five grid of strings. setData
 * fills the grid from a live AccountSummary and, in the five-day layout, from a historic summary
 * for the same account and day. It then fires a structure change, because the column count depends
 * on the number of days. TDA_REAL accounts without the five-day permission get a two-row view with
 * a row-name column; all other accounts get all four grid rows.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountSummaryAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.table.AbstractTableModel;

public class HistoryPanelModel extends AbstractTableModel {

	// -------------------------------- constants --------------------------------

	public static final String NET_LIQUIDATING_VALUE = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.NetLiquidatingValue", "Net Liquidating Value");
	public static final String DAY_TRADES_FOR_5_DAYS = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.DayTradesFor5Days", "Day Trades For 5 Days");
	/**
	 * Row labels for the single-day view, indexed by table row: row 0 is net liq and row 1 is day
	 * trades.
	 */
	private static final String[] ROW_NAMES = {NET_LIQUIDATING_VALUE, DAY_TRADES_FOR_5_DAYS};

	private static final String HEADER_TEXT_SINGLE_DAY = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.HeaderTextSingleDay", "Net Liq & Day Trades");
	private static final String HEADER_TEXT_FIVE_DAYS = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.HeaderTextFiveDays", "5 Day Net Liquidating Value");

	private static final String FIRST_COL_NAME = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.FirstColName", "Today");
	/**
	 * Format for every column label after the first, filled in with the day offset; with the
	 * default text, offset 2 reads "B - 2".
	 */
	private static final String COL_NAME_PREFIX = LocalizerHook.getString_u("userbase.actaccnt.HistoryPanelModel.ColNamePrefix", "B - %s");

	// ------------------------------ constructors -------------------------------

	public HistoryPanelModel(ContextDescriptor cd) {
		super();
		this.cd = cd;
		// Dates are formatted in the server time zone so they line up with the server day ends
		// passed to setDates.
		formatter.setTimeZone(TimeDef.SERVER.getTimeZone());
	}

	// ------------------------------ public methods -----------------------------

	public void clear() {
		// Only the net-liq row 1 and the day-trade row 3 are blanked; the dates in row 0 and the
		// labels in row 2 stay. The rows-updated event leaves the column count unchanged.
		for (int i = 0; i < data[0].length; i++) {
			data[1][i] = data[3][i] = "";
		}
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	public void setData(AccountSummary as) {
		Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
		CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
		// Without a display currency or a converter nothing can be formatted, so the earlier data
		// and mode stay as they are and no event fires.
		if (currency == null || currencyConverter == null) {
			return;
		}
		isTda = as.getType() == AccountType.TDA_REAL;
		isSingleDay = isTda && !UserPassportProperty.isAllowed(cd, FeaturePermission.FIVE_DAY_NETLIQ_AND_DAY_TRADES_FOR_GREEN_ACCOUNTS);
		int dayId = as.getDayId();
		// The historic summary is fetched only for the five-day layout and may be null;
		// shouldIncludeHistoric guards every use of it.
		AccountSummary historicNgOmsAccountSummary = isSingleDay ? null : AccountSummaryAgent.getAccountSummary(cd, as.getAccountId(), dayId);
		setDates(TimeDef.SERVER.getById(dayId).day_end);
		int n = (isSingleDay ? 1 : as.getNetLiqCount());
		// Caps the day count at the grid width of five, so a summary that reports more days shows
		// only the first five.
		n = Math.min(n, data[0].length);
		int[] liveDayTrades = as.getDayTradesCount();
		int[] initialDayTrades = as.getInitialDayTradesCount();

		Timing.Day day = TimeDef.SERVER.today();
		// j counts trading days and indexes the day-trade arrays, while i counts calendar days and
		// picks the column. Example with n = 3 where day i = 1 is not trading: column 0 uses j =
		// 0, column 1 shows 0 without advancing j, and column 2 uses j = 1. Once j reaches the end
		// of either array, the cell is blank.
		int j = 0;
		for (int i = 0; i < n; i++) {
			// Trading status is looked up relative to today's server day, not the summary's dayId.
			boolean isTrading = TimeDef.SERVER.getById(day.day_id - i).isTrading();
			data[1][i] = generateNetLiq(as, historicNgOmsAccountSummary, currency, currencyConverter, i);
			data[3][i] = (j < liveDayTrades.length && j < initialDayTrades.length) ? CommonFormatters.formatQuantity(
					isTrading ? generateDayTrade(liveDayTrades, initialDayTrades, historicNgOmsAccountSummary, j++) : 0) : "";
		}
		// Single-day mode adds the row-name column; since n is 1 there, the table gets two
		// columns.
		columnCount = isSingleDay ? n + 1 : n;
		fireTableStructureChanged();
	}

	private String generateNetLiq(AccountSummary liveSummary, AccountSummary historicSummary, Currency currency, CurrencyConverter currencyConverter, int dayOffset) {
		double liveNetLiq = liveSummary.getNetLiq(dayOffset, CurrencyConverterProperty.getCurrencyConverter(cd), currency);
		// Historic net liq is added only for offsets 2 and up (dayOffset > 1), so offsets 0 and 1
		// show the live value alone.
		double historicNetLiq = shouldIncludeHistoric(historicSummary, dayOffset, 1) ? historicSummary.getNetLiq(dayOffset, currencyConverter, currency) : 0;
		return ExtCommonFormatters.formatMoney(liveNetLiq + historicNetLiq, currency);
	}

	private double generateDayTrade(int[] liveDayTrades, int[] liveInitialDayTrades, AccountSummary historicSummary, int dayOffset) {
		// Single-day mode shows the raw live count; otherwise the initial count is subtracted, for
		// example live 3 and initial 1 give 2.
		double liveDayTrade = isSingleDay ? liveDayTrades[dayOffset] : liveDayTrades[dayOffset] - liveInitialDayTrades[dayOffset];
		// The historic part, also count minus initial count, is added for every offset above 0.
		double historicDayTrade = shouldIncludeHistoric(historicSummary, dayOffset, 0) ? historicSummary.getDayTradesCount()[dayOffset] - historicSummary.getInitialDayTradesCount()[dayOffset] : 0;
		return liveDayTrade + historicDayTrade;
	}

	/**
	 * True only for a non-null historic summary of a TDA green account at an offset strictly
	 * greater than liveOffset.
	 */
	private static boolean shouldIncludeHistoric(AccountSummary historicSummary, int dayOffset, int liveOffset) {
		return historicSummary != null && historicSummary.getAccountKey().isTDAGreenAccount() && dayOffset > liveOffset;
	}

	private void setDates(long date) {
		Calendar calendar = Calendar.getInstance(TimeDef.SERVER.getTimeZone());
		calendar.setTimeInMillis(date);
		// Steps back one calendar day per column from the given day end, whether or not those days
		// are trading days, and fills all five columns even when fewer are shown.
		for (int i = 0; i < data[0].length; i++) {
			data[0][i] = formatter.format(calendar.getTimeInMillis());
			data[2][i] = (i == 0) ? FIRST_COL_NAME : String.format(COL_NAME_PREFIX, i);
			calendar.add(Calendar.DATE, -1);
		}
	}

	public String getTitleText() {
		return isSingleDay ? HEADER_TEXT_SINGLE_DAY : HEADER_TEXT_FIVE_DAYS;
	}

	public boolean isSingleDay() {
		return isSingleDay;
	}

	public int getRowCount() {
		// Single-day mode shows two rows, net liq and day trades; otherwise all four grid rows
		// appear, including the date and label rows.
		return isSingleDay ? 2 : data.length;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (isSingleDay) {
			// In single-day mode table row r maps to grid row 2r+1 and column c to grid column
			// c-1, with column 0 holding the row name; for example (1, 1) returns data[3][0],
			// today's day trades.
			return columnIndex > 0 ? data[2 * rowIndex + 1][columnIndex - 1] : ROW_NAMES[rowIndex];
		} else {
			return data[rowIndex][columnIndex];
		}
	}

	// ------------------------------ private fields -----------------------------

	private static final long			serialVersionUID	= -9066571207878560877L;

	/**
	 * Grid rows: 0 dates, 1 net liq, 2 day labels, 3 day-trade counts; the columns are day offsets
	 * 0 to 4.
	 */
	private final String[][]			data = new String[4][5];
	/**
	 * Zero until the first setData that gets past its early return, so the table starts with no
	 * columns.
	 */
	private int							columnCount;
	private boolean						isTda;
	private boolean						isSingleDay;
	private final ContextDescriptor		cd;

	private final DateFormat			formatter = new SimpleDateFormat("M/dd/yy");
}
