/*
 * Describes a forex report as a Type, which carries a localized label, plus an ordered map of
 * parameter definitions keyed by descriptor. getReports builds one bare definition for each Type;
 * copy and applyDefaults combine definitions. The static helpers use the server time zone to
 * decide which yearly reports are available. Years run from START_YEAR up to the year before the
 * current one, and the most recent of them appears only once the current day of year reaches
 * YEARLY_REPORT_DAYOFYEAR.
 */
package com.fenvetro.tos.forex.htmlreports;

import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportDef implements Serializable {

	private static final long serialVersionUID = -1785791663489820023L;

	/**
	 * Read from the system property once, at class load; Integer.getInteger returns 2 when the
	 * property is missing or not a number.
	 */
	private static final int YEARLY_REPORT_DAYOFYEAR = Integer.getInteger("ReportDef.yearlyReportDayofyear", 2);
	public static final int START_YEAR = 2016; // No yearly reports before

	/**
	 * Fixed start date used for START_YEAR in place of the computed prior-year date. The literal
	 * 02 is octal, which equals 2.
	 */
	private static final ReportDateParam START_YEAR_START_DATE = new ReportDateParam(2016, 02, 20);

	private Type type;
	/**
	 * A LinkedHashMap keeps definitions in the order they were added; re-adding a descriptor
	 * replaces its definition but keeps its original position.
	 */
	private final Map<ReportParamDescriptor<?>, ReportParamDef<?>> paramDefinitions = new LinkedHashMap<>();

	/**
	 * Existing definitions win; only descriptors missing here are taken from defRep, and they are
	 * appended after the current ones.
	 */
	public void applyDefaults(ReportDef defRep) {
		for (ReportParamDef<?> paramDef: defRep.getParamDefinitions()) {
			if (!paramDefinitions.containsKey(paramDef.getParamDescriptor()))
				paramDefinitions.put(paramDef.getParamDescriptor(), paramDef);
		}
	}

	@Override
	public String toString() {
		return "ReportDef{" +
			"type=" + type + '}';
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getLabel() {
		// Throws NullPointerException if setType was never called; getReports and copy always set
		// the type.
		return type.getLabel();
	}

	public Collection<ReportParamDef<?>> getParamDefinitions() {
		// Live view of the map values: later addParam calls show up in it.
		return paramDefinitions.values();
	}

	public <T extends Serializable> ReportParamDef<T> getParam(ReportParamDescriptor<T> descriptor) {
		// Unchecked cast, correct only because addParam keys each definition by its own
		// descriptor. Returns null when the descriptor is absent.
		return (ReportParamDef<T>) paramDefinitions.get(descriptor);
	}

	public <T extends Serializable> ReportDef addParam(ReportParamDef<T> param) {
		paramDefinitions.put(param.getParamDescriptor(), param);
		return this;
	}

	/**
	 * Shallow copy: the definition objects are shared, but the map is new, so adding to the copy
	 * leaves the original unchanged.
	 */
	public static ReportDef copy(ReportDef original) {
		ReportDef copy = new ReportDef();
		copy.type = original.type;
		copy.paramDefinitions.putAll(original.paramDefinitions);
		return copy;
	}

	public static Collection<ReportDef> getReports() {
		List<ReportDef> reportDefs = new ArrayList<>();
		for (Type type: Type.values()) {
			ReportDef report = new ReportDef();
			report.setType(type);
			reportDefs.add(report);
		}
		return reportDefs;
	}

	/**
	 * Example with the default of 2: on day 1 of 2019 the method returns 2016 and 2017; from day 2
	 * it returns 2018 as well. The current year is never included.
	 */
	public static List<String> getAvailableYears() {
		Calendar now = Calendar.getInstance(TimeDef.SERVER.getTimeZone());

		List<String> yearList = new ArrayList<>();
		for (int year = START_YEAR; year < now.get(Calendar.YEAR); year++) {
			if (inRange(now, year))
				yearList.add(String.valueOf(year));
		}
		return yearList;
	}

	private static boolean inRange(Calendar now, int year) {
		int currentYear = now.get(Calendar.YEAR);
		int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);

		// The most recent finished year (currentYear - year == 1) is held back until the
		// day-of-year threshold is reached; older years only need to be at least START_YEAR.
		return currentYear > year
			&& year >= START_YEAR
			&& (currentYear - year != 1 || currentDayOfYear >= YEARLY_REPORT_DAYOFYEAR);
	}

	/**
	 * Returns null for years that are not available. Otherwise the start of year N is built from
	 * year N-1 with the same arguments getYearlyEndDate uses, so it equals the end date of year
	 * N-1.
	 */
	public static ReportDateParam getYearlyStartDate(int year) {
		Calendar now = Calendar.getInstance(TimeDef.SERVER.getTimeZone());

		if (!inRange(now, year)) {
			return null;
		}

		if (year == START_YEAR)
			return START_YEAR_START_DATE;

		return new ReportDateParam(year - 1, 11, 31);
	}

	/**
	 * Returns null for the current year, for later years, for the most recent year before the
	 * threshold, and for years before START_YEAR.
	 */
	public static ReportDateParam getYearlyEndDate(int year) {
		Calendar now = Calendar.getInstance(TimeDef.SERVER.getTimeZone());

		if (!inRange(now, year)) {
			return null;
		}

		return new ReportDateParam(year, 11, 31);
	}

	/**
	 * Each label is looked up once, when the enum initializes, and is stored in a final field.
	 */
	public enum Type {
		ACCOUNT_SUMMARY(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.AccountSummary", "Customer Account Summary Report")),
		CUSTOMER_TRANSACTION_DETAILS(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.CustomerTransactionDetails", "Customer Transaction Detail Report")),
		CONVERSION_ACTIVITY(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.ConversionActivity", "Conversion Activity Detail Report")),
		TRANSACTION_REPORT(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.TransactionReport", "Transaction Report")),
		FINANCING(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.Financing", "Customer Financing Report")),
		YEARLY_SUMMARY(LocalizerHook.getString_u("commonaccount.forex.htmlreports.ReportDef.Type.YearlySummary", "Yearly Account Summary Report"));

		private final String label;

		Type(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
