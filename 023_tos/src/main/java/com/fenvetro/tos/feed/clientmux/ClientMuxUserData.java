/*
 * Serializable record of one user's feed session: user id and name, server session id, timestamp,
 * quote rules and two ICE quote permission flags. Every field except token is final and set in the
 * constructor; token is set later through setToken. toString masks the session id and leaves out
 * the token. getClientMuxUserData returns a char array that holds the session id unmasked.
 */
package com.fenvetro.tos.feed.clientmux;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.permissions.account.QuoteRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("HardCodedStringLiteral")
public final class ClientMuxUserData implements Serializable {

	private static final long serialVersionUID = 123434524387827L;
	private final int userId;
	private final String userName;
	private final String serverSessionId;
	private final long timestamp;
	private final List<QuoteRule> rules;
	private final boolean allowIceQuotes;
	private final boolean allowIceEuQuotes;
	/**
	 * The only mutable field: it is null until setToken runs, and neither text form includes it.
	 */
	private String token;

	public ClientMuxUserData(int userId, String userName, String serverSessionId, Collection<QuoteRule> rules,
							 long timestamp, boolean allowIceQuotes, boolean allowIceEuQuotes) {
		this.userId = userId;
		this.userName = userName;
		this.serverSessionId = serverSessionId;
		// Copying and then wrapping means later changes to the caller's collection are not seen,
		// and code calling getRules gets UnsupportedOperationException if it tries to modify the
		// list. A null rules argument throws NullPointerException here.
		this.rules = Collections.unmodifiableList(new ArrayList<QuoteRule>(rules));
		this.timestamp = timestamp;
		this.allowIceQuotes = allowIceQuotes;
		this.allowIceEuQuotes = allowIceEuQuotes;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public List<QuoteRule> getRules() {
		return rules;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getServerSessionId() {
		return serverSessionId;
	}

	public boolean isAllowIceQuotes() {
		return allowIceQuotes;
	}

	public boolean isAllowIceEuQuotes() {
		return allowIceEuQuotes;
	}

	/**
	 * Unlike toString, this puts the raw serverSessionId into the text and leaves out both ICE
	 * flags.
	 */
	public char[] getClientMuxUserData() {
		return ("ClientMuxUserData {userId='" + userId + "'" +
			"userName='" + userName + "', " +
			"serverSessionId=" + serverSessionId + ", " +
			"timestamp=" + timestamp + ", " +
			"rules=" + rules + "}").toCharArray();
	}

	@Override
	public String toString() {
		return "ClientMuxUserData {" +
				"userId='" + userId + "', " +
				"userName='" + userName + "', " +
				"serverSessionId=" + (serverSessionId != null ? AuthSession.secure(serverSessionId) : " ") + ", " +
				"timestamp=" + timestamp + ", " +
				"rules=" + rules + "}"; // token & server ID must be secure
	}
}
