/*
 * Decides whether an account passes a type filter. ALL uses the base method and accepts every
 * account, while FOREX_ONLY requires a forex account and FUTURES_ONLY requires an assigned futures
 * account.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.Account;

public enum MonitoredAccountTypeFilter {
    ALL,
    FOREX_ONLY {
        @Override
        public boolean isAccountSupported(Account account) {
            return account.hasForexAccount();
        }
    },
    FUTURES_ONLY {
        @Override
        public boolean isAccountSupported(Account account) {
            return account.hasAssignedFuturesAccount();
        }
    };

    public boolean isAccountSupported(Account account) {
        return true;
    }
}
