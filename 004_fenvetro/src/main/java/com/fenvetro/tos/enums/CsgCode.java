/*
 * Lists the CSG classification codes and resolves a name to one of them.
 */
package com.fenvetro.tos.enums;

import org.apache.commons.lang3.StringUtils;

public enum CsgCode {
	ABS, AGENCY, AUCTRATE, BANKCD, CD, COMNEQTY, CORPBOND, CP,
	FORBOND, MBS, MUNIBOND, PREF, STRUCT, TSTRIP, UIT, USTREAS,
	OTHRDEBT,

	CEMF, ETF, ETN, INDEX, REIT,
	MMF, OEMF,
	RYLT, AICAPB, AIUNIT,
	CMO, DERIV, OPTION, OPTFUT, FUTCNT;

	public static CsgCode find(String name) {
		// A null or blank name returns null without scanning; otherwise the match is exact and
		// case-sensitive, and an unmatched name also returns null.
		if (StringUtils.isNotBlank(name)) {
			for (CsgCode code : CsgCode.values()) {
				if (name.equals(code.name())) {
					return code;
				}
			}
		}
		return null;
	}
}
