/*
 * Turns an account code into an analytics identifier and tells whether the server runs on the demo
 * platform. getAccountIdentifier strips the suffix, maps aggregate selections to an empty string
 * and hashes everything else as SHA-256 hex. On a non-demo server, only the last four characters
 * of a longer code are hashed.
 */
package com.fenvetro.tos.analytics.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.enums.Platform;

import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

public class AnalyticsUtil {

    public static final String SCHW_GREEN_CODE_SUFFIX = "SCHW";

    private static final Set<String> ALL_ACCOUNTS_SELECTED = Set.of(
        Account.TOTAL,
        Account.TOTAL_SCHW,
        Account.TOTAL_TDA,
        Account.ALL_ACCOUNTS
    );

    /**
     * Removes SCHW suffix from account code and hashes it.
     * Outside DEMO only the last four characters of longer codes are hashed.
     */
    public static String getAccountIdentifier(String accountCdi, ServerInfo serverInfo) {
        String accountIdentifier;
        // Every occurrence of the suffix is removed, not only a trailing one, and this happens
        // before the aggregate check; a null code throws NullPointerException here.
        accountCdi = accountCdi.replace(SCHW_GREEN_CODE_SUFFIX, "");

        if (ALL_ACCOUNTS_SELECTED.contains(accountCdi)) {
            accountIdentifier = "";
        } else if (serverInfo != null && serverInfo.getPlatform() != Platform.DEMO && accountCdi.length() > 4) {
            accountIdentifier = DigestUtils.sha256Hex(accountCdi.substring(accountCdi.length() - 4));
        } else {
            accountIdentifier = DigestUtils.sha256Hex(accountCdi);
        }
        return accountIdentifier;
    }

    /**
     * Checks is demo account using platform
     */
    public static Boolean isPaperMoney(ServerInfo serverInfo) {
        // A missing server info counts as not paper money.
        if (serverInfo == null) {
            return false;
        } else {
            return serverInfo.getPlatform() == Platform.DEMO;
        }
    }
}
