/*
 * Request for one report: the ReportDef to run, typed parameter values keyed by descriptor, and an
 * optional URL suffix. addParam returns this so that values can be chained. getStringParam reduces
 * any stored value to text for callers that need one string.
 */
package com.fenvetro.tos.forex.htmlreports;

import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.forex.htmlreports.params.ReportParams;

import java.io.Serializable;

public class ReportCall implements Serializable {
	private static final long serialVersionUID = 3047755967767268563L;

	private final ReportDef report;
	/**
	 * Created once per call; getParams hands out this live instance, not a copy.
	 */
	private final ReportParams reportParams = new ReportParams();
	private String urlSuffix;

	public ReportCall(ReportDef report) {
		this.report = report;
	}

	public <T extends Serializable> ReportCall addParam(ReportParamDescriptor<T> param, T value) {
		reportParams.addParam(param, value);
		return this;
	}

	public ReportDef getReport() {
		return report;
	}

	public ReportParams getParams() {
		return reportParams;
	}

	public <T extends Serializable> T getParam(ReportParamDescriptor<T> name) {
		return reportParams.getParamValue(name);
	}

	/**
	 * Example: null gives defValue; an array {"EUR","USD"} gives "EUR"; an empty array, or one
	 * whose first element is null, gives defValue; any other value gives its toString.
	 */
	public <T extends Serializable> String getStringParam(ReportParamDescriptor<T> name, String defValue) {
		T value = getParam(name);
		if (value == null)
			return defValue;
		if (value instanceof Object[]) {
			Object[] arrVal = (Object[]) value;
			if (arrVal.length == 0 || arrVal[0] == null)
				return defValue;
			return arrVal[0].toString();
		}
		return value.toString();
	}

	public String getUrlSuffix() {
		return urlSuffix;
	}

	public void setUrlSuffix(String urlSuffix) {
		this.urlSuffix = urlSuffix;
	}
}
