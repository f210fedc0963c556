/*
 * Holds one user's version, identity and account keys as an immutable, serializable value. The
 * constructor rejects a null version or identity and turns a null account list into an empty one,
 * so every getter returns non-null. Equality and hash code both use all three fields, while
 * toString reports only how many accounts there are.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserVersion;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Container with data about user accounts.
 */
@UsedByNGA
public class UserAccounts implements Serializable {
    private static final long serialVersionUID = -1208096016995452423L;

    /**
     * Unknown user accounts.
     */
    public static final UserAccounts UNDEFINED = new UserAccounts(
        new UserVersion(UserKey.UNDEFINED, 0),
        new UserIdentity(0, "", DomainInfo.UNDEFINED, "", ""),
        Collections.emptyList());

    private final UserVersion userVersion;

    private final UserIdentity userIdentity;

    private final List<AccountKey> accounts;

    public UserAccounts(UserVersion userVersion, UserIdentity userIdentity, List<AccountKey> accounts) {
        this.userVersion = Objects.requireNonNull(userVersion, "userVersion");
        this.userIdentity = Objects.requireNonNull(userIdentity, "userIdentity");
        // The list is wrapped, not copied. Callers cannot modify it through this object, but later
        // changes to the list passed in still show through getAccounts, equals and hashCode.
        this.accounts = accounts == null ? Collections.emptyList() : Collections.unmodifiableList(accounts);
    }

    public UserVersion getUserVersion() {
        return userVersion;
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    /**
     * Returns an unmodifiable list of the user's accounts.
     */
    public List<AccountKey> getAccounts() {
        return accounts;
    }

    /**
     * Definedness depends only on the user version; identity and accounts play no part.
     */
    public boolean isDefined() {
        return getUserVersion().isDefined();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof also rejects null, so no separate null check is needed.
        if (!(o instanceof UserAccounts))
            return false;
        UserAccounts that = (UserAccounts) o;
        return userVersion.equals(that.userVersion) &&
               userIdentity.equals(that.userIdentity) &&
               accounts.equals(that.accounts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userVersion, userIdentity, accounts);
    }

    @Override
    public String toString() {
        // Prints the account count rather than the keys, so the output stays short however many
        // accounts the user has.
        return "UserAccounts{" +
               "userVersion=" + userVersion +
               ", userIdentity=" + userIdentity +
               ", accounts=" + accounts.size() +
               '}';
    }
}
