/*
 * JAXB root element named Research that holds a symbol and its list of provider reports.
 */
package com.fenvetro.tos.reports;

import com.fenvetro.tos.qdext.ReportProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Research")
public class Research {

	public static final String UNKNOWN_SYMBOL = "Unknown";
	/**
	 * Defaults to "Unknown", so an object built by the no-argument constructor still has a symbol.
	 */
	private String symbol = UNKNOWN_SYMBOL;
	private List<ReportProvider> reports = new ArrayList<>();

	/**
	 * Used by XML binding; starts with the unknown symbol and no reports.
	 */
	protected Research() {
	}

	public Research(String symbol, Collection<ReportProvider> reports) {
		this.symbol = symbol;
		// Copies the given reports into this object's own list; a null collection throws
		// NullPointerException.
		this.reports.addAll(reports);
	}

	/**
	 * Returns the live list, so a caller's edits change this object; setReports instead adopts the
	 * caller's list as it is.
	 */
	public List<ReportProvider> getReports() {
		return reports;
	}

	public void setReports(List<ReportProvider> reports) {
		this.reports = reports;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		// Omits the symbol and prints only the reports.
		return "Research{" +
			"reports=" + reports +
			'}';
	}
}
