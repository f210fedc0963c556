/*
 * Stores the context's current AccountKey and derives the account id, code and account-type flags
 * from it. When no key is stored, it reads AccountKey.UNDEFINED, so the derived getters always
 * have a non-null key to ask. Change notification compares the old and new keys after the same
 * null-to-UNDEFINED mapping.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;

public class CurrentAccountProperty extends PropertyKey<AccountKey> {
    private static final Logging log = Logging.getLogging(CurrentAccountProperty.class);
    public static final CurrentAccountProperty KEY = new CurrentAccountProperty();

    public int getAccountId(ContextDescriptor cd) {
        return getAccountKey(cd).getAccountId();
    }

    public String getAccountCode(ContextDescriptor cd) {
        return getAccountKey(cd).getAccountCode();
    }

    @NotNull
    public AccountKey getAccountKey(ContextDescriptor cd) {
        AccountKey ak = getValue(cd);
        return ak != null ? ak : AccountKey.UNDEFINED;
    }

    public void setAccountKey(ContextDescriptor cd, AccountKey value) {
        try {
            // An IllegalStateException from setValue is logged as a warning and swallowed, so the
            // caller gets no signal that the key was not stored.
            setValue(cd, value);
        } catch (IllegalStateException e) {
            log.warn(e.getMessage());
        }
    }

    public boolean isTDARealAccount(ContextDescriptor cd) {
        return getAccountKey(cd).isTDAGreenAccount();
    }

    public boolean isNgOmsAccount(ContextDescriptor cd) {
        return getAccountKey(cd).isNgOmsAccount();
    }

    @Override
    protected boolean shallFire(AccountKey old_value, AccountKey new_value) {
        // Because null is mapped to UNDEFINED first, a change from null to UNDEFINED, or back,
        // compares equal and does not fire.
        AccountKey ak1 = old_value != null ? old_value : AccountKey.UNDEFINED;
        AccountKey ak2 = new_value != null ? new_value : AccountKey.UNDEFINED;
        return !ak1.equals(ak2);
    }
}
