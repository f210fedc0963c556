/*
 * Enumerates account kinds, each carrying a display id and a default demo account name that falls
 * back to the id. A static block splits the constants into VALUES, the current kinds, and
 * LEGACY_VALUES, which also keeps the deprecated TDA kinds. Instance predicates classify a kind by
 * cash basis, margin, forex, crypto and day trade buying power, and isGoodChangeTo combines the
 * option-level check with isCashBased to vet a change of kind. Lookup goes through parseString on
 * lower-cased ids, or through KeyId.find with or without a default.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OptionApprovalLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum AccountKind implements KeyId<String> {
    DAY_TRADE("DAY TRADE"),
    MARGIN("MARGIN", "margin"),
    IRA_MGN("IRA MGN", "ira"),
    CASH("CASH"),
    RB_MARGIN("RB MARGIN", "pm"),
    CA_MARGIN("CA MARGIN", "canadian"),
    @Deprecated
    TDA_MARGIN("TDA MARGIN"),
    @Deprecated
    TDA_CASH("TDA CASH"),
    @Deprecated
    TDA_PENSON("TDA PENSON"),
    @Deprecated
    TDA_PENSON_IRA("TDA PENSON IRA", "ira");
    ;

    public static final List<AccountKind> VALUES;
    @Deprecated
    public static final List<AccountKind> LEGACY_VALUES;
    static {
        // Built in declaration order, skipping the four deprecated TDA kinds, so it ends up with
        // six entries.
        VALUES = new ArrayList<>();
        for (AccountKind value : AccountKind.values()) {
            if (value == TDA_MARGIN || value == TDA_CASH || value == TDA_PENSON || value == TDA_PENSON_IRA) {
                continue;
            }
            VALUES.add(value);
        }

        // This list includes the deprecated kinds, and because Arrays.asList gives a fixed-size
        // list, add and remove on it throw.
        LEGACY_VALUES = Arrays.asList(AccountKind.values());
    }

    private final String defaultDemoAccountName;
    private final String id;

    /**
     * The single-argument form reuses the id as the demo account name, so CASH gets "CASH", while
     * MARGIN, which passes a second argument, gets "margin".
     */
    AccountKind(String id) {
        this(id, id);
    }

    AccountKind(String id, String defaultDemoAccountName) {
        this.id = id;
        this.defaultDemoAccountName = defaultDemoAccountName;
    }

    public boolean supportsForex() {
        return this == DAY_TRADE || this == MARGIN || this == RB_MARGIN;
    }

    public String getId() { return id; }

    public String getLowerCaseId() { return getId().toLowerCase(); }

    /**
     * The match is against the lower-cased id and is case-sensitive on the input, so "day trade"
     * yields DAY_TRADE but "DAY TRADE" or null throws; the deprecated kinds are searched too.
     */
    public static AccountKind parseString(String str) {
        for (AccountKind accountKind : AccountKind.LEGACY_VALUES)
            if (accountKind.getLowerCaseId().equals(str))
                return accountKind;
        throw new IllegalArgumentException("Can't parse '" + str + "' to AccountKind");
    }

    public boolean isCashBased() {
        return isIra() || isCash();
    }

    public boolean isIra() {
        return this == IRA_MGN;
    }

    public boolean isCash() {
        return this == CASH;
    }

    /**
     * @return whether the day trade buying power is restored for this account kind
     */
    public boolean isDTBPRestored() {
        return this == DAY_TRADE || this == MARGIN || isIra() || this == RB_MARGIN;
    }

    public boolean isCanadian() {
        return this == CA_MARGIN;
    }

    /**
     * @return whether this is the risk-based (portfolio margin) kind
     */
    public boolean isPortfolioMargin() {
        return this == RB_MARGIN;
    }

    /**
     * IRA_MGN counts as margin here and also as cash-based in isCashBased, so the two predicates
     * overlap; the deprecated kinds answer false to both.
     */
    public boolean isMargin() {
        return this == MARGIN || isIra() || this == RB_MARGIN || this == CA_MARGIN || this == DAY_TRADE;
    }

    public boolean isCryptoAllowed() {
        return this == MARGIN || this == CASH || this == RB_MARGIN || this == DAY_TRADE;
    }

    public String getDefaultDemoAccountName() {
        return defaultDemoAccountName;
    }

    public String canChangeTo(AccountKind kind, OptionApprovalLevel optionLevel) {
        return AccountIdentity.isValidOptionApprovalLevel(optionLevel, kind);
    }

    /**
     * A non-null result from the option-level check is returned first; otherwise only crossing the
     * cash-based boundary is refused, e.g. CASH to MARGIN gets the first message, MARGIN to
     * IRA_MGN the second, and CASH to IRA_MGN gets null.
     */
    public String isGoodChangeTo(AccountKind kind, OptionApprovalLevel optionLevel) {
        String changeStatus = canChangeTo(kind, optionLevel);
        if (changeStatus != null)
            return changeStatus;
        boolean curCashBased = isCashBased();
        boolean otherCashBased = kind.isCashBased();
        return curCashBased && !otherCashBased
            ? "The cash-based account should not become non-cash-based."
            : !curCashBased && otherCashBased
            ? "The non-cash-based account should not become cash-based."
            : null;
    }

    /**
     * Looks up with null as the default, so a null result from the two-argument form becomes an
     * EnumerableNotFoundException naming the class and the value.
     */
    public static AccountKind find(String value) {
        AccountKind result = AccountKind.find(value, null);
        if (result != null) {
            return result;
        }
        throw new EnumerableNotFoundException(AccountKind.class + "(" + value + ")");
    }

    public static AccountKind find(String id, AccountKind defaultValue) {
        return KeyId.find(AccountKind.values(), id, defaultValue);
    }

    /**
     * Returns a set of cash based AccountKind.
     */
    public static Set<AccountKind> getCashBasedKinds() {
        // Builds a new mutable set on every call, holding the same two kinds that isCashBased
        // accepts.
        Set<AccountKind> accountKinds = new HashSet<>();
        accountKinds.add(CASH);
        accountKinds.add(IRA_MGN);
        return accountKinds;
    }

    /**
     * Returns the id rather than the constant name, so string concatenation shows "RB MARGIN", not
     * RB_MARGIN.
     */
    public String toString() {
        return getId();
    }
}
