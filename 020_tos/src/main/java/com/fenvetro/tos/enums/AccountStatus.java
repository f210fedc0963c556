/*
 * Lists account lifecycle statuses, each with a display id that toString returns in place of the
 * constant name, so CLOSE_ONLY prints as "CLOSE ONLY". The statuses are grouped by predicates, and
 * isGoodChangeTo checks a transition, returning null when it is allowed and a message when it is
 * not. Lookup goes by id through KeyId.find, and the one-argument find throws instead of returning
 * a default.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum AccountStatus implements KeyId<String> {
    NEW("NEW"),
    FUNDED("FUNDED"),
    THINKPIPES("THINKPIPES"),
    CLOSE_ONLY("CLOSE ONLY"),
    FROZEN("FROZEN"),
    COLLECTION("COLLECTION"),
    CLOSED("CLOSED"),
    PURGED("PURGED"),
    @Deprecated EM_CALL("EM CALL"),
    BLOCKED("BLOCKED");

    private final String id;

    public static final List<AccountStatus> VALUES = Arrays.asList(values());

    public static final Set<AccountStatus> RISKY = EnumSet.of(FUNDED, THINKPIPES, CLOSE_ONLY, FROZEN);

    AccountStatus(String id) {
        this.id = id;
    }

    public boolean isTrading() {
        return this == FUNDED || this == CLOSE_ONLY;
    }

    public boolean isActive() {
        return this == FUNDED || this == CLOSE_ONLY || this == FROZEN || this == THINKPIPES || this == BLOCKED;
    }

    public boolean isFinal() {
        return this == CLOSED || this == PURGED;
    }

    public String canChangeTo(AccountStatus new_status) {
        return null;
    }

    public String isGoodChangeTo(AccountStatus new_status) {
        // A non-null message from canChangeTo takes precedence over every later rule.
        String s = canChangeTo(new_status);
        if (s != null)
            return s; // bad
        // Keeping the same status is accepted before isFinal is tested, so CLOSED to CLOSED
        // passes.
        if (this == new_status)
            return null; // good

        // some predefined rules
        if ((this == NEW && (new_status == FROZEN || new_status == BLOCKED)) ||
            isFinal() ||
            new_status == NEW ||
            (this != NEW && new_status == PURGED) ||
            (this == NEW && new_status == CLOSED)) {
            // For example, NEW to CLOSED gives "The NEW account should not become CLOSED.". FROZEN
            // to PURGED is rejected, but NEW to PURGED is allowed.
            return "The " + this + " account should not become " + new_status + ".";
        }
        return null;
    }

    public static AccountStatus find(String id) {
        AccountStatus accountStatus = find(id, null);
        if (accountStatus != null)
            return accountStatus;

        // Reached only when the defaulting lookup with a null default returns null.
        throw new EnumerableNotFoundException(AccountStatus.class + "(" + id + ")");
    }

    /**
     * The key is the display id, so "CLOSE ONLY" is what should resolve to CLOSE_ONLY.
     */
    public static AccountStatus find(String id, AccountStatus defStatus) {
        return KeyId.find(values(), id, defStatus);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getId();
    }
}
