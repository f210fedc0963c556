/*
 * A dictionary entry that holds an account key with an optional set of user logins, or, for
 * clearing-firm entries, a firm paired with the undefined account key. Each public constructor
 * passes through the private one, which normalizes the logins. verify checks the key and its
 * account code.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.UserSearchCriterion;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public final class AccountDictionaryItem extends DictionaryItem<AccountKey> {
    private static final long serialVersionUID = -6745024473371878633L;

    static {
        // Runs once, when the class is initialized, so the serializer factory has this class
        // registered.
        SerializerFactory.registerClass(AccountDictionaryItem.class);
    }

    private final Set<String> userLogins;
    private final ClearingFirm clearingFirm;

    public AccountDictionaryItem(AccountKey account) {
        this(account, null);
    }

    public AccountDictionaryItem(AccountKey account, Set<String> userLogins) {
        this(account, userLogins, null);
    }

    /**
     * Clearing-firm items use AccountKey.UNDEFINED as their value; these are the items that
     * AccountDictionary collects into its firm set.
     */
    public AccountDictionaryItem(ClearingFirm clearingFirm) {
        this(AccountKey.UNDEFINED, null, clearingFirm);
    }

    private AccountDictionaryItem(AccountKey account, Set<String> userLogins, ClearingFirm clearingFirm) {
        super(account);
        // Null or empty input becomes the shared empty set, so getUserLogins never returns null.
        this.userLogins = getLogins(userLogins);
        this.clearingFirm = clearingFirm;
    }

    public int getAccountId() {
        return value.getAccountId();
    }

    public String getAccountCode() {
        return value.getAccountCode();
    }

    public Set<String> getUserLogins() {
        return userLogins;
    }

    public boolean isClearingFirmItem() {
        return clearingFirm != null;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    @Override
    public void verify() throws InvalidStructureException {
        super.verify();
        // Checked after the base verification; a null key is reported as an empty account code.
        if (value == null) {
            throw new InvalidStructureException("Account code can't be empty");
        }
        // A null result means the code is valid; any other result is a message that is appended to
        // the exception text.
        String result = UserSearchCriterion.isValidAccountCode(value.getAccountCode());
        if (result != null)
            throw new InvalidStructureException("Invalid account code: " + result);
    }

    @Override
    public String toString() {
        return String.valueOf(value.getAccountId());
    }

    public String getProperties() {
        // Empty string for non-firm items, otherwise the firm's enum constant name.
        return clearingFirm == null ? "" : clearingFirm.name();
    }

    private static Set<String> getLogins(Set<String> userLogins) {
        if (CollectionUtils.isEmpty(userLogins)) {
            return Collections.emptySet();
        }
        // Collections.unmodifiableSet returns a read-only view, so changes the caller makes
        // through its own reference still show here.
        return Collections.unmodifiableSet(userLogins);
    }
}
