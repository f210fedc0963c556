/*
 * Lists the support departments, each with an id, a display name and the ChatChannels it serves.
 * parseString maps an id back to its department.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.data.chat.ChatChannel;

import java.util.Arrays;
import java.util.List;

public enum SupportDepartment {
	TOS("TOS", "TOS", ChatChannel.GENERAL_SUPPORT, ChatChannel.TRADE_DESK, ChatChannel.ACCOUNTS_DEPT,
		ChatChannel.TECHNICAL_SUPPORT, ChatChannel.AUTOTRADE_SERVICE, ChatChannel.FOREX_TRADING,
		ChatChannel.COMPILANCE_DEPT, ChatChannel.MOBILE_SUPPORT, ChatChannel.TOS_WEB_SUPPORT),
	TDA("TDA", "TDA", ChatChannel.TDA_GENERAL_SUPPORT, ChatChannel.TDA_TRADE_DESK, ChatChannel.TDA_ACCOUNTS_DEPT,
		ChatChannel.TDA_MOBILE_SUPPORT),
	TDW("TDW", "TD Direct Investing", ChatChannel.TDW_GENERAL_SUPPORT, ChatChannel.TDW_TRADE_DESK,
		ChatChannel.TDW_ACCOUNTS_DEPT, ChatChannel.TDW_MOBILE_SUPPORT),
	SG("SG", "SG", ChatChannel.SG_GENERAL_SUPPORT, ChatChannel.SG_TRADE_DESK, ChatChannel.SG_ACCOUNTS_DEPT,
		ChatChannel.SG_MOBILE_SUPPORT),
	HK("HK", "HK", ChatChannel.HK_GENERAL_SUPPORT, ChatChannel.HK_TRADE_DESK, ChatChannel.HK_ACCOUNTS_DEPT,
		ChatChannel.HK_MOBILE_SUPPORT),
	INTL("INTL", "INTL", ChatChannel.INTL_GENERAL_SUPPORT, ChatChannel.INTL_TRADE_DESK, ChatChannel.INTL_ACCOUNTS_DEPT,
		ChatChannel.INTL_MOBILE_SUPPORT);

	private final String id;
	private final String displayName;
	private final List<ChatChannel> channels;

	/**
	 * Arrays.asList wraps the varargs array as a fixed-size list. Callers of getChannels therefore
	 * get UnsupportedOperationException if they try to add or remove channels.
	 */
	SupportDepartment(String id, String displayName, ChatChannel... channels) {
		this.id = id;
		this.displayName = displayName;
		this.channels = Arrays.asList(channels);
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<ChatChannel> getChannels() {
		return channels;
	}

	public String getId() {
		return id;
	}

	/**
	 * Does a linear, case-sensitive match on id. An unmatched or null id throws
	 * EnumerableNotFoundException instead of returning null. Each id equals its constant name, so
	 * the enum names written by the encoder parse back.
	 */
	public static SupportDepartment parseString(String id) {
		for (SupportDepartment department: values()) {
			if (department.id.equals(id))
				return department;
		}
		throw new EnumerableNotFoundException("Can't parse '" + id + "' to SupportDepartment");
	}
}
