/*
 * Splits accounts into two groups on the account key's isTDAGreenAccount flag. Each group can test
 * whether it accepts an account and can count its accounts in a context through Util. TOS is the
 * default group.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.Util;

public enum OrderAllocationSegment {
    TOS {
        @Override
        boolean accept(AccountSummary accountSummary) {
            // TOS accepts exactly the accounts NGOMS rejects, so every account belongs to exactly
            // one group.
            return !accountSummary.getAccountKey().isTDAGreenAccount();
        }

        @Override
        int getAccountCount(ContextDescriptor cd) {
            return Util.getTosAccountCount(cd);
        }
    },
    NGOMS {
        @Override
        boolean accept(AccountSummary accountSummary) {
            return accountSummary.getAccountKey().isTDAGreenAccount();
        }

        @Override
        int getAccountCount(ContextDescriptor cd) {
            return Util.getNgOmsAccountCount(cd);
        }
    };

    abstract boolean accept(AccountSummary accountSummary);

    abstract int getAccountCount(ContextDescriptor cd);

    static OrderAllocationSegment defaultSegment() {
        return TOS;
    }
}
