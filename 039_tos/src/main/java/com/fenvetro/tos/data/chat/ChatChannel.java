/*
 * Lists the support desks a chat can be routed to, each paired with a display name fetched once
 * through LocalizerHook when the enum class initializes. ChatHistory stores and parses channels by
 * constant name, while its display string labels them with getDisplayName.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * ChatHistory.toString writes constant names, not display names, and ChatHistory.fromString reads
 * them back with valueOf. Renaming or removing a constant therefore makes earlier saved history
 * strings fail to parse with IllegalArgumentException.
 */
public enum ChatChannel {
	
	/**
	 * Each constant passes a localizer key and a literal text to LocalizerHook.getString_u, and
	 * the constructor stores whatever string comes back.
	 */
	SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.Support", "Support")), 
	TOS_WEB_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TosWebSupport", "Tos Web Support")),
	MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.MobileSupport", "Mobile Application Support")), 
	TDA_MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdaMobileSupport", "TDA Mobile Application Support")), 
	TDW_MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdwMobileSupport", "TD Mobile Application Support")),
	SG_MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.SgMobileSupport", "SG Mobile Application Support")),
	HK_MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.HkMobileSupport", "HK Mobile Application Support")),
	INTL_MOBILE_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.IntlMobileSupport", "INTL Mobile Application Support")),
    GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.GeneralSupport", "General Support")),
    TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TradeDesk", "Trade Desk")),
    ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.AccountsAlert", "Accounts Dept")),
    TECHNICAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TechnicalSupport", "Technical Support")),
    AUTOTRADE_SERVICE(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.AutotradeService", "Autotrade Service")),
    FOREX_TRADING(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.ForexTrading", "Forex Trading")),
	COMPILANCE_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.ComplianceDept", "Compliance Dept")),
	TDA_GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdaGeneralSupport", "TDA General Support")),
	TDA_TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdaTradeDesk", "TDA Trade Desk")),
	TDA_ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdaAccountsDept", "TDA Accounts Dept")),
	TDW_GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdwGeneralSupport", "TD Direct Investing General Support")),
	TDW_TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdwTradeDesk", "TD Direct Investing Trade Desk")),
	TDW_ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.TdwAccountsDept", "TD Direct Investing Accounts Dept")),
	SG_GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.SgGeneralSupport", "SG General Support")),
	SG_TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.SgTradeSesk", "SG Trade Desk")),
	SG_ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.SgAccountsDept", "SG Accounts Dept")),
	HK_GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.HkGeneralSupport", "HK General Support")),
	HK_TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.HkTradeDesk", "HK Trade Desk")),
	HK_ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.HkAccountsDept", "HK Accounts Dept")),
	INTL_GENERAL_SUPPORT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.IntlGeneralSupport", "INTL General Support")),
	INTL_TRADE_DESK(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.IntlTradeDesk", "INTL Trade Desk")),
	/**
	 * New constants go before this semicolon. Declaration order fixes ordinal() and the iteration
	 * order of values().
	 */
	INTL_ACCOUNTS_DEPT(LocalizerHook.getString_u("commonchatapi.data.chat.ChatChannel.IntlAccountsDept", "INTL Accounts Dept"));
	
	
	/**
	 * Resolved once per constant during class initialization. A later locale change does not
	 * update it, since the field is final and nothing recomputes it.
	 */
	private final String displayName;
	
	/**
	 * Constructor.
	 *
	 * @param displayName localized display name of the channel.
	 */
    ChatChannel(String displayName) {
        // Stored without any check, exactly as the localizer returned it.
        this.displayName = displayName;
    }
	
	/**
	 * Returns the stored string as is. ChatHistory.getDisplayString uses it to label each channel.
	 */
	public String getDisplayName() {
        return displayName;
    }
}
