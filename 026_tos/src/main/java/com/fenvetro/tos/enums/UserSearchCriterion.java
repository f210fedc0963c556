/*
 * Lists the criteria for the user search API. Each has a display name, returned by getName and
 * toString, and a visibility flag that defaults to true. isValid returns null for an acceptable
 * value and an error message otherwise. Most criteria accept anything, but the account and id
 * criteria override isValid with the static checks. getDisplayableValues builds the visible list
 * for a picker.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.util.CodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Criterion to use with TOS User search API.
 */
public enum UserSearchCriterion {
    LOGIN             ("Login Name"),
    NAME              ("Name"),
    EMAIL             ("Email Address"),
    /**
     * Account codes must be 1 to MAX_CODE_LENGTH characters, as checked by CodeUtil. ALL_ACCOUNTS
     * reuses this check.
     */
    ACCOUNT           ("Account", false) {
        @Override
        public String isValid(String value) {
            return isValidAccountCode(value);
        }
    },
    FOREX_ACCOUNT     ("Forex Account", false),
    FUTURES_ACCOUNT   ("Futures Account", false),
    ALL_ACCOUNTS      ("Accounts") {
        @Override
        public String isValid(String value) {
            return ACCOUNT.isValid(value);
        }
    },
    TAX_ID            ("Tax Id"),
    PHONE             ("Phone Number"),
    ROLE              ("Role"),
    CUST_ID           ("Customer ID", false),
    ROLE_USER_ID      ("Role id", false),
    DOMAIN_ID         ("Domain id", false),
    ALL               ("All users", false),
    DICTIONARY_ID     ("Dictionary id", false),

    EXTERNAL_USER_ID  ("Customer Id", false),
    USER_ID           ("TOS User Id") {
        @Override
        public String isValid(String value) {
            return isValidId(value);
        }
    },
    ACCOUNT_ID        ("TOS Account Id") {
        @Override
        public String isValid(String value) {
            return isValidId(value);
        }
    },
    NGOMS_ACCOUNT_ID  ("NgOMS Account Id") {
        @Override
        public String isValid(String value) {
            return isValidId(value);
        }
    },
    OLD_EXTERNAL_USER_ID("Old Customer Id", false),
    OLD_LOGIN         ("Old Login Name", false);

    public static final int MAX_CODE_LENGTH = 20;
    private final String name;
    private final boolean visible;

    UserSearchCriterion(String name) {
        this(name, true);
    }

    UserSearchCriterion(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }

    public static String isValidAccountCode(String accountCode) {
        String s = CodeUtil.isValidString(accountCode, 1, MAX_CODE_LENGTH, false);
        // Returns null when CodeUtil finds no problem. Otherwise it wraps CodeUtil's message with
        // the rejected code in parentheses.
        return s == null ? null : "account code " + s + "(" + accountCode + ")";
    }

    /**
     * Accepts any text that parses as an int. "12a" and "3000000000" both return "account Id not a
     * valid number. account Id ..." followed by the value. Integer.parseInt throws
     * NumberFormatException on null, and the catch returns null for it, so null passes.
     */
    public static String isValidId(String strAccountId) {
        try {
            Integer.parseInt(strAccountId);
            return null;
        } catch (NumberFormatException ex) {
            return (strAccountId == null) ? null :
                                            "account Id not a valid number. " +
                                            "account Id " + strAccountId;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Only ten constants are visible, so the list has 10 entries, or 11 when CUST_ID is added.
     * CUST_ID is hidden and is appended last only when idToken is non-empty. The result cannot be
     * modified.
     */
    public static List<UserSearchCriterion> getDisplayableValues(String idToken) {
        List<UserSearchCriterion> res = new ArrayList<>(values().length);
        for (UserSearchCriterion value: values())
            if (value.visible)
                res.add(value);
        if (!StringUtils.isEmpty(idToken))
            res.add(CUST_ID);
        return Collections.unmodifiableList(res);
    }

    /**
     * Accepts any value unless a constant overrides this method.
     */
    public String isValid(String value) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns a fixed, immutable list of five criteria.
     */
    public static List<UserSearchCriterion> getValuesForUserPreferenceMigration() {
        return List.of(LOGIN, EXTERNAL_USER_ID, USER_ID, OLD_LOGIN, OLD_EXTERNAL_USER_ID);
    }
}
