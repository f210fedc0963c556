/*
 * Immutable token record holding an access token, its type and how many milliseconds it stays
 * valid, which AuthContainer adds to the current time to set its expiry.
 */
package com.fenvetro.tos.reports.api.auth;

import java.io.Serializable;

public class AuthInfo implements Serializable {
	private static final long serialVersionUID = -1L;

	private final String accessToken;
	private final String tokenType;
	/**
	 * AuthContainer reads this as milliseconds measured against its TimeProvider's clock.
	 */
	private final long refreshIntervalMillis;

	public AuthInfo(String accessToken, String tokenType, long refreshIntervalMillis) {
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.refreshIntervalMillis = refreshIntervalMillis;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public long getRefreshIntervalMillis() {
		return refreshIntervalMillis;
	}

	@Override
	public String toString() {
		return "AuthInfo{" +
			"accessToken='" + accessToken + '\'' +
			", tokenType='" + tokenType + '\'' +
			", refreshIntervalMillis=" + refreshIntervalMillis +
			'}';
	}
}
