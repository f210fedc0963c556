/*
 * Identifies a dictionary by numeric id, name and type; an id of ID_UNDEFINED (0) means the key is
 * known by name alone. A fixed table of system keys, built once in the static block, drives
 * isSystem, isModifiable and isRemovable, and the cross-checks in verify. Equality and hashing use
 * the id when it is set and fall back to the name otherwise. Loading the class also registers
 * several types and serializers with SerializerFactory.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.span.SpanOverride;
import com.fenvetro.tos.audit.serialization.impl.AccountKeySerializer;
import com.fenvetro.tos.audit.serialization.impl.AccountListSerializer;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.audit.serialization.impl.SpanOverrideSerializer;
import com.fenvetro.tos.audit.serialization.impl.UserRecordSerializer;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.ExchangeMembership;
import com.fenvetro.tos.data.IUserRecord;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.routing.RoutingRule;
import com.fenvetro.tos.data.routing.RoutingScheme;
import com.fenvetro.tos.enums.DictionaryType;
import com.fenvetro.tos.util.CodeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Representation of key for dictionary (list of values). Includes name, type and id for dictionary.
 * <p>
 * All objects of this class are immutable.
 */
public class DictionaryKey implements Serializable {

    private static final long serialVersionUID = -2935655718005112695L;

    /**
     * This value marks a key not yet resolved to a stored dictionary; createById refuses it and
     * isResolved tests against it.
     */
    public static final int ID_UNDEFINED = 0;

    /**
     * Sorts keys by name, with null keys placed after all others.
     */
    public static final Comparator<DictionaryKey> NAME_COMPARATOR =
        Comparator.nullsLast(Comparator.comparing(DictionaryKey::getName));

    // *** SYMBOL DICTIONARIES ***
    public static final DictionaryKey SYMBOLS_LISTED = new DictionaryKey(1, "LISTED", DictionaryType.SYMBOL);
    public static final DictionaryKey SYMBOLS_OTC_STOCK = new DictionaryKey(2, "OTC STOCK", DictionaryType.SYMBOL);
    public static final DictionaryKey SYMBOLS_FUTURES = new DictionaryKey(3, "FUTURES", DictionaryType.SYMBOL);

    // *** SYSTEM DICTIONARIES (Account type) ***
    public static final DictionaryKey RISK_MONITOR_ACCOUNTS_FILTER = new DictionaryKey(24, "RM ACCOUNTS FILTER", DictionaryType.ACCOUNT);

    // *** END SYSTEM KEYS ***

    public static final List<DictionaryKey> SYSTEM_KEYS;

    static {
        // These registrations run once, when the class is first initialized, so any use of
        // DictionaryKey makes the listed types known to SerializerFactory.
        SerializerFactory.registerClass(RoutingScheme.class);
        SerializerFactory.registerClass(RoutingRule.class);
        SerializerFactory.registerClass(ExchangeMembership.class);
        SerializerFactory.registerClass(DictionaryKey.class);
        SerializerFactory.register(AccountKey.class, new AccountKeySerializer());
        SerializerFactory.register(AccountList.class, new AccountListSerializer());
        SerializerFactory.register(IUserRecord.class, new UserRecordSerializer());
        SerializerFactory.register(SpanOverride.class, new SpanOverrideSerializer());

        // Holds seven keys: the three symbol keys and four account keys with ids 20, 22, 23 and
        // 24. The list is wrapped unmodifiable so the table cannot change after loading.
        List<DictionaryKey> systemKeys = new ArrayList<>();
        // *** SYMBOL DICTIONARIES ***
        systemKeys.add(SYMBOLS_LISTED);
        systemKeys.add(SYMBOLS_OTC_STOCK);
        systemKeys.add(SYMBOLS_FUTURES);

        // *** SYSTEM DICTIONARIES (Account type) ***
        systemKeys.add(new DictionaryKey(20, "ALL PENSON", DictionaryType.ACCOUNT));
        systemKeys.add(new DictionaryKey(22, "ALL TDW", DictionaryType.ACCOUNT));
        systemKeys.add(new DictionaryKey(23, "ALL TDA", DictionaryType.ACCOUNT));
        systemKeys.add(RISK_MONITOR_ACCOUNTS_FILTER);

        SYSTEM_KEYS = Collections.unmodifiableList(systemKeys);
    }

    private final DictionaryType type;
    private final int id;
    private final String name;

    public DictionaryKey(int id, String name, DictionaryType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DictionaryType getType() {
        return type;
    }

    public boolean isDefined() {
        // A key is defined when it has a nonzero id or a non-empty name; a key built as (0, null)
        // or (0, "") is undefined.
        return isResolved() || (name != null && !name.isEmpty());
    }

    public boolean isResolved() {
        return id != ID_UNDEFINED;
    }

    public boolean isModifiable() {
        // The risk-monitor filter key (id 24) is a system key yet stays modifiable. It is still
        // not removable, since isRemovable has no such exception.
        return ((!isSystem() && isDefined())
            || id == RISK_MONITOR_ACCOUNTS_FILTER.id);
    }

    public boolean isRemovable() {
        return !isSystem() && isDefined();
    }

    public boolean isSystem() {
        // Matching goes through isEqualsToSystem. A resolved key counts as system by id alone,
        // whatever its name or type, while an unresolved key needs both name and type to match.
        for (int i = 0; i < SYSTEM_KEYS.size(); i++) {
            DictionaryKey key = SYSTEM_KEYS.get(i);
            if (this.isEqualsToSystem(key))
                return true;
        }

        return false;
    }

    public void verify() throws InvalidStructureException {
        if (name != null) {
            String message = isValidName(name);
            if (message != null) {
                throw new InvalidStructureException("Name '" + name + "' is not valid: " + message);
            }
        }

        if (type == null)
            throw new InvalidStructureException("Type cannot be empty");

        // The system-table cross-check runs only for keys that carry both a name and a nonzero id.
        if (name == null || id == 0)
            return;

        // Same id requires same name and type, and same name and type requires the same id. For
        // example, (2, "LISTED", SYMBOL) fails on the first entry with "Wrong id for LISTED: 2".
        for (DictionaryKey key : SYSTEM_KEYS) {
            if (key.id == id && !key.name.equals(name)) {
                throw new InvalidStructureException("Wrong name for " + key.name + ": " + name);
            }

            if (key.id == id && key.type != type) {
                throw new InvalidStructureException("Wrong type for " + key.name + ": " + type);
            }

            if (key.name.equals(name) && key.id != id && key.type == type) {
                throw new InvalidStructureException("Wrong id for " + key.name + ": " + id);
            }
        }
    }

    @Override
    public String toString() {
        return "DK#" + id + " " + name + " " + type.name();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof DictionaryKey))
            return false;

        DictionaryKey key = (DictionaryKey) obj;

        // Ids and types must agree. Once they do, a resolved key equals the other regardless of
        // names, so (5, "A") and (5, "B") of one type are equal.
        if (this.id != key.id)
            return false;

        if (this.type != key.type)
            return false;

        if (this.isResolved())
            return true;

        // For unresolved keys (both ids 0), two named keys compare by name and two undefined keys
        // are equal, while a named key never equals an undefined one.
        if (this.isDefined() && key.isDefined()) {
            return this.name.equals(key.name);
        } else {
            return !(this.isDefined() || key.isDefined());
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a resolved key hashes to its id, so keys equal by id share a hash even
        // when their names differ.
        if (id != ID_UNDEFINED)
            return id;

        return isDefined() ? name.hashCode() : 0;
    }

    public boolean isEqualsToSystem(DictionaryKey systemDictionary) {
        if (this.id == ID_UNDEFINED) {
            return systemDictionary.name.equals(this.name) && systemDictionary.type == this.type;
        } else {
            return this.id == systemDictionary.id;
        }
    }

    /**
     * Creates dictionary key by id and type, if id = 0 returns null
     */
    public static DictionaryKey createById(int id, DictionaryType type) {
        return id == 0 ? null : new DictionaryKey(id, null, type);
    }

    /**
     * Creates dictionary key by name and type, if name = null or empty string returns null
     */
    public static DictionaryKey createByName(String name, DictionaryType type) {
        return (name == null || name.isEmpty()) ? null : new DictionaryKey(ID_UNDEFINED, name, type);
    }

    public static String isValidName(String name) {
        // Returns null when the name is acceptable and a message otherwise. Length limits of 1 and
        // 20 are passed to CodeUtil, then each character is checked.
        String message = CodeUtil.isValidString(name, 1, 20, true);
        if (message != null)
            return "dictionary name " + message;

        for (int i = 0, n = name.length(); i < n; i++) {
            char c = name.charAt(i);
            if (!isValidChar(c))
                return "'" + c + "' character is not allowed in dictionary name";
        }

        return null;
    }

    private static boolean isValidChar(char c) {
        // Only ASCII letters, digits, space, underscore and ampersand are allowed; for instance
        // "RM-LIST" fails on '-'.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
            || c == ' '
            || c == '_'
            || c == '&';
    }
}
