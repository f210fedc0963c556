/*
 * Serializable holder of an account key, a DTBP amount with its long time value, and a recommended
 * DTBP. All four are set in the constructor and afterwards only read.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class DaytradingParameters implements Serializable {
	private AccountKey account_key;
	private double dtbp;
	private long dtpb_time;
	private double recommended_dtbp;

	public DaytradingParameters(AccountKey account_key, double dtbp, long dtbp_time, double recommended_dtbp) {
		this.account_key = account_key;
		this.dtbp = dtbp;
		this.dtpb_time = dtbp_time;
		this.recommended_dtbp = recommended_dtbp;
	}

	public AccountKey getAccountKey() {
		return account_key;
	}

	public double getDTBP() {
		return dtbp;
	}

	public long getDtpbTime() {
		return dtpb_time;
	}

	public double getRecommendedDTBP() {
		return recommended_dtbp;
	}
}
