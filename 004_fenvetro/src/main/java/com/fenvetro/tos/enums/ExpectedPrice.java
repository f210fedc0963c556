/*
 * Lists the modes for showing an expected price, each with a localized label for display and a
 * fixed English value.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ExpectedPrice {
	/**
	 * The first argument is the localized label for display; the second is a literal that stays
	 * the same in every locale.
	 */
	NEVER_SHOWING(LocalizerHook.getString_u("commoninstrument.enums.ExpectedPrice.Never", "Never"), "Never"),
	SINGLE_ORDERS_ONLY(LocalizerHook.getString_u("commoninstrument.enums.ExpectedPrice.SingleOrdersOnly", "Single orders only"),"Single orders only"),
	ALWAYS_SHOWING(LocalizerHook.getString_u("commoninstrument.enums.ExpectedPrice.Always", "Always"), "Always");

	private final String guiName;
	private final String value;
	
	ExpectedPrice(String guiName, String value) {
		this.guiName = guiName;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getGuiName() {
		return guiName;
	}
}
