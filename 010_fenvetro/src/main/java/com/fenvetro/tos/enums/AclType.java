/*
 * Two ACL types, each mapped to a short code returned by getCode.
 */
package com.fenvetro.tos.enums;

@SuppressWarnings("unused")
public enum AclType {

	TwoFactor("XE"),
	TwoFactorPolling("XP");

	private final String code;

	AclType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
