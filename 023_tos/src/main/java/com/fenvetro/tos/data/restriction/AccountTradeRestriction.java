/*
 * Describes a per-account trade restriction on one symbol or CUSIP, with a restriction type, an
 * applicability and a note, plus ways to compare, copy and group such restrictions. Subclasses set
 * their kind by overriding getStiType and the active and applicability accessors. getCopy goes
 * through AccountTradeRestrictionFactory, so a copy keeps the subclass of its source, and equals
 * and hashCode read those overridable getters. The static helpers bucket restrictions by symbol
 * into hash sets or id-ordered sets.
 */
package com.fenvetro.tos.data.restriction;

import com.fenvetro.tos.enums.AccountTradeRestrictionApplicability;
import com.fenvetro.tos.enums.AccountTradeRestrictionType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class AccountTradeRestriction extends AccountRestrictionBase {
    private static final long serialVersionUID = -8390498106541362791L;

    public static final int MAX_NOTE_LENGTH = 250;

    private String symbol;
    private String cusip;
    private AccountTradeRestrictionType type;
    private AccountTradeRestrictionApplicability applicability;
    private String note;

    //*********************************************************************//
    //                       Getters and Setters
    //*********************************************************************//

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public AccountTradeRestrictionType getType() {
        return type;
    }

    public void setType(AccountTradeRestrictionType type) {
        this.type = type;
    }

    public AccountTradeRestrictionApplicability getApplicability() {
        return applicability;
    }

    public void setApplicability(AccountTradeRestrictionApplicability applicability) {
        this.applicability = applicability;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }

    /**
     * Ignored here; a plain restriction's isActive returns true, and only CitiTradeRestriction
     * keeps a real flag.
     */
    public void setActive(boolean isActive) {
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Fixed at PER_ACCOUNT; subclasses override it, and equals, matches and the factory use it to
     * tell kinds apart.
     */
    public AccountTradeRestrictionStiType getStiType() {
        return AccountTradeRestrictionStiType.PER_ACCOUNT;
    }

    /**
     * Looser than equals: compares sti type, applicability, type and symbol only, ignoring cusip,
     * note, active flag and id. This restriction's symbol must be non-null, since equals is called
     * on it.
     */
    public boolean matches(AccountTradeRestriction other) {
        if (this.getStiType() != other.getStiType()) {
            return false;
        }
        if (this.getApplicability() != other.getApplicability()) {
            return false;
        }
        if (this.getType() != other.getType()) {
            return false;
        }
        if (!this.getSymbol().equals(other.getSymbol())) {
            return false;
        }

        return true;
    }

    /**
     * Carries symbol, type, applicability, note, cusip, active flag, id and create time; account
     * key, user keys, addresses and close time keep the new instance's defaults, so the copy
     * reports open.
     */
    public AccountTradeRestriction getCopy() {
        AccountTradeRestriction restriction = AccountTradeRestrictionFactory.createTradeRestriction(getStiType());
        restriction.setSymbol(getSymbol());
        restriction.setType(getType());
        restriction.setApplicability(getApplicability());
        restriction.setNote(getNote());
        restriction.setCusip(getCusip());
        restriction.setActive(isActive());
        restriction.setId(getId());
        restriction.setCreateTime(getCreateTime());

        return restriction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountTradeRestriction that = (AccountTradeRestriction)o;

        if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) {
            return false;
        }
        // CUSIP decides only when there is no symbol; as symbols already matched, both are null
        // here. Two restrictions on the same symbol with different CUSIPs are still equal.
        if (symbol == null && (cusip != null ? !cusip.equals(that.cusip) : that.cusip != null)) {
            return false;
        }
        if (type != null ? type != that.type : that.type != null) {
            return false;
        }
        // Getters are used so Citi subclasses compare their fixed applicability; id, note, account
        // and audit fields take no part.
        if (getApplicability() != null ? getApplicability() != that.getApplicability() : that.getApplicability() != null) {
            return false;
        }
        if (getStiType() != that.getStiType()) {
            return false;
        }
        if (isActive() != that.isActive()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: cusip contributes only when symbol is null, so equal objects hash alike.
        return Objects.hash(
                symbol,
                symbol == null ? cusip : null,
                type,
                getApplicability(),
                getStiType(),
                isActive()
        );
    }

    //*********************************************************************//
    //                        Public methods
    //*********************************************************************//

    @Override
    public String toString() {
        // Falls back to the CUSIP when the symbol is null or empty, and prints null for an empty
        // note.
        return (getType() == null ? "null" : getType().getId()) + " for " +
                (getSymbol() != null && !getSymbol().isEmpty() ? "symbol " + getSymbol() : "cusip " + cusip) +
                " with applicability [" + (getApplicability() == null ? "null" : getApplicability().getId()) + "]" +
                " with type [" + (getType() == null ? "null" : getType().getId()) + "]" +
                " with stiType [" + (getStiType() == null ? "null" : getStiType().getId()) + "]" +
                ", note [" + (getNote() != null && !getNote().isEmpty() ? getNote() : "null") + "]";
    }

    public static <T extends AccountTradeRestriction>
    Map<String, Set<T>> createSymbolToRestrictionsMap(Collection<T> restrictions) {
        if (restrictions == null || restrictions.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, Set<T>> symbolToRestrictionsMap = new HashMap<>();
        for (T restriction : restrictions) {
            // Blank symbols are skipped, so restrictions known only by CUSIP never appear in the
            // map.
            if (restriction.getSymbol() == null || StringUtils.isBlank(restriction.getSymbol())) {
                continue;
            }
            Set<T> symbolRestrictions = symbolToRestrictionsMap.get(restriction.getSymbol());
            if (symbolRestrictions == null) {
                // HashSet buckets collapse equal restrictions, so two entries differing only in id
                // or note keep one.
                symbolToRestrictionsMap.put(restriction.getSymbol(), symbolRestrictions = new HashSet<>());
            }
            symbolRestrictions.add(restriction);
        }
        return symbolToRestrictionsMap;
    }

    /**
     * New buckets are TreeSets on ID_COMPARATOR, so a second restriction with the same id is not
     * added; an existing bucket, such as a HashSet from createSymbolToRestrictionsMap, keeps its
     * own rules.
     */
    public static <T extends AccountTradeRestriction> void putRestrictionIntoMap(T restriction, Map<String, Set<T>> map) {
        Set<T> symbolRestrictions = map.get(restriction.getSymbol());
        if (symbolRestrictions == null) {
            map.put(restriction.getSymbol(), symbolRestrictions = new TreeSet<>(ID_COMPARATOR));
        }
        symbolRestrictions.add(restriction);
    }
}
