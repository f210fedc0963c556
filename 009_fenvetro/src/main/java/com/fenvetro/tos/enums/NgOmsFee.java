/*
 * Catalogues fee and commission kinds. Each constant carries either a FeeType, whose name becomes
 * its id and whose fee name it reports, or its own label with the constant name as its id. The
 * systemFee flag splits the constants into the FEES and SYS_FEES sets. resolve turns an id string
 * back into a constant, trying FeeType ids first and then the constants' own ids.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.TosFees.FeeType;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public enum NgOmsFee implements KeyId<String> {
	COMMISSION("Comission", false),
	SEC_FEE(FeeType.SEC, true),
	STR_FEE("Short Term Redemption Fee", true),
	R_FEE("Redemption Fee", true),
	CDSC_FEE("Contingent Deferred Sales Charge Fee", true),
	OPT_REG_FEE(FeeType.OR, true),
	ADDITIONAL_FEE("Additional Fee",true),
	MISCELLANEOUS_FEE("Miscellaneous Fee",true),
	LOW_PROCEEDS_COMMISSION("Low Proceeds Comission",false),
	BASE_CHARGE("Base Charge", false),
	GENERAL_CHARGE("General Charge", false),
	GST_FEE(FeeType.GST, true),
	TAF(FeeType.TAF, true),
	INDEX_OPTION_FEE(FeeType.OPTION_EXCHANGE, true),
	/**
	 * FTT has no FeeType, so its id is "FTT" and its name comes from the string. It is the only
	 * constant built with the last flag set to true.
	 */
	FTT(null, "Foreign Tax Withholding", true, true),

	FUTURES_CLEARING_FEE(FeeType.CLEARING, true),
	FUTURES_DESK_OFFICE_FEE(FeeType.DESK_OFFICE, true),
	FUTURES_EXCHANGE_FEE(FeeType.EXCHANGE, true),
	FUTURES_GLOBEX_FEE(FeeType.GLOBEX, true),
	FUTURES_NFA_FEE(FeeType.NFA, true),
	FUTURES_PIT_BROKERAGE_FEE(FeeType.PIT_BROKERAGE, true),
	FUTURES_TRANSACTION_FEE(FeeType.TRANSACTION, true),
	;

	/**
	 * These sets are built after all constants exist and together cover values(). Only COMMISSION,
	 * LOW_PROCEEDS_COMMISSION, BASE_CHARGE and GENERAL_CHARGE land here, and every other constant
	 * goes to SYS_FEES.
	 */
	public final static Set<NgOmsFee> FEES = Arrays.stream(values())
		.filter(ngOmsFee -> !ngOmsFee.isSystemFee())
		.collect(Collectors.toSet());


	public final static Set<NgOmsFee> SYS_FEES = Arrays.stream(values())
		.filter(NgOmsFee::isSystemFee)
		.collect(Collectors.toSet());

	private final String feeName;
	private final FeeType feeType;
	private final boolean systemFee;
	private final boolean schwabOnly;

	NgOmsFee(FeeType feeType, boolean isSystem) {
		this(feeType, null, isSystem, false);
	}

	NgOmsFee(String feeName, boolean isSystem) {
		this(null, feeName, isSystem, false);
	}

	NgOmsFee(FeeType feeType, String feeName, boolean isSystem, boolean schwabOnly) {
		this.feeName = feeName;
		this.feeType = feeType;
		this.systemFee = isSystem;
		this.schwabOnly = schwabOnly;
	}

	@Override
	public String getId() {
		// E.g. SEC_FEE reports "SEC", the FeeType constant name, while STR_FEE reports "STR_FEE".
		return (feeType == null) ? name() : feeType.name();
	}

	/**
	 * If id equals some FeeType's getId(), the first constant declared with that FeeType is
	 * returned, or null if none carries it. Otherwise the constants' own ids are searched, again
	 * giving null on no match, and a null id always ends in null.
	 */
	public static NgOmsFee resolve(String id) {
		// Try to map by type first
		FeeType t = resolveById(id, FeeType.values());
		if (t == null)
			return resolveById(id, NgOmsFee.values());
		for (NgOmsFee f : NgOmsFee.values()) {
			if (t.equals(f.getFeeType())) {
				return f;
			}
		}
		return null;
	}

	public FeeType getFeeType() {
		return feeType;
	}

	public String getFeeName() {
		// When a FeeType is set, its name is used and the feeName field is ignored; only constants
		// without a type use feeName.
		return (feeType != null) ? feeType.getFeeName() : feeName;
	}

	public boolean isSystemFee() {
		return systemFee;
	}

	public boolean isSchwabOnly() {
		return schwabOnly;
	}

	/**
	 * Linear scan in array order that returns the first key whose getId() equals id, or null.
	 */
	private static <T extends KeyId<K>,K > T resolveById(String id, T[] keys) {
		for(T s: keys) {
			if (s.getId().equals(id)) {
				return s;
			}
		}
		return null;
	}
}
