/*
 * Lists account restriction codes, each with a string id used for lookup and an active flag that
 * defaults to true. parseById scans the constants linearly for an id match. A static block, run
 * once after all constants exist, derives ACTIVE_VALUES from the flag and fills NGOMS_VALUES with
 * a fixed subset grouped as general, forex and futures restrictions.
 */
package com.fenvetro.tos.enums;

import java.util.ArrayList;
import java.util.List;

public enum AccountRestriction implements KeyId<String> {
    EM_CALL                     ("EM_CALL"),
    CLOSE_ONLY                  ("CLOSE_ONLY"),
    FROZEN                      ("FROZEN"),
    COLLECTION                  ("COLLECTION"),
    CLOSED                      ("CLOSED"),
    CASH_REGT                   ("CASH_REGT"),
    T2B_OPT_OUT                 ("T2B_OPT_OUT"),
    ALL_TRADES_TO_REVIEW        ("ALL_TRADES_TO_REVIEW"),
    FX_ALL_TRADES_TO_REVIEW     ("FX_ALL_TRADES_TO_REVIEW"),
    FUT_ALL_TRADES_TO_REVIEW    ("FUT_ALL_TRADES_TO_REVIEW"),
    ALL_OPENING_TRADES_TO_REVIEW("ALL_OPENING_TRADES_TO_REVIEW"),
    EM_CALL_CLOSING_ONLY        ("EM_CLOSING_ONLY"),
    FX_FROZEN                   ("FX_FROZEN"),
    FUT_FROZEN                  ("FUT_FROZEN"),
    FX_CLOSE_ONLY               ("FX_CLOSE_ONLY"),
    FUT_CLOSE_ONLY              ("FUT_CLOSE_ONLY"),
    DENY_SHORT_SELLS            ("DENY_SHORT_SELLS"),
    FREE_ETF                    ("FREE_ETF"),

    BF                          ("BF"),
    TDAU                        ("TDAU"),
    /**
     * Here the id differs from the constant name, as it also does for EM_CALL_CLOSING_ONLY and
     * PTP, so parseById needs "CITI_GROUP_DAILY", not "ETP".
     */
    ETP                         ("CITI_GROUP_DAILY"),
    PTP                         ("CITI_GROUP_BLACKOUT"),
    AUTOTRADE                   ("AUTOTRADE"),
    FX_GAIN                     ("FX_GAIN"),

    // inactive restriction
    NGOMS_RISK                  ("NGOMS_RISK", false),

    CRYPTO                      ("CRYPTO"),
    /**
     * Passing false leaves this kind out of ACTIVE_VALUES, as with NGOMS_RISK.
     */
    AUTO_POSITION_EFFECT        ("AUTO_POSITION_EFFECT", false),
    UK                          ("UK"),
    ;

    private final String id;
    private final boolean active;

    AccountRestriction(String id) {
        this(id, true);
    }

    AccountRestriction(String id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public static AccountRestriction parseById(String id) {
        return parseById(id, null);
    }

    /**
     * The match on id is exact and case-sensitive; a null or unknown id falls through to the
     * default, which the one-argument form sets to null.
     */
    public static AccountRestriction parseById(String id, AccountRestriction defaultRestriction) {
        for (AccountRestriction restriction : values())
            if (restriction.getId().equals(id))
                return restriction;
        return defaultRestriction;
    }

    public final static List<AccountRestriction> ACTIVE_VALUES;
    public final static List<AccountRestriction> NGOMS_VALUES;

    static {
        // This runs after every constant is constructed, so values() is complete; the list keeps
        // declaration order and omits the two inactive kinds.
        ACTIVE_VALUES = new ArrayList<>();
        for (AccountRestriction accountRestriction: values())
            if (accountRestriction.isActive())
                ACTIVE_VALUES.add(accountRestriction);

        //CRYPTO is not NGOM restriction
        NGOMS_VALUES = new ArrayList<>(7);
        // Twelve kinds are added in all, six general ones followed by three forex and three
        // futures kinds, into a plain mutable list.
        NGOMS_VALUES.add(CLOSE_ONLY);
        NGOMS_VALUES.add(ALL_OPENING_TRADES_TO_REVIEW);
        NGOMS_VALUES.add(FREE_ETF);
        NGOMS_VALUES.add(BF);
        NGOMS_VALUES.add(ETP);
        NGOMS_VALUES.add(PTP);

        //FOREX
        NGOMS_VALUES.add(FX_FROZEN);
        NGOMS_VALUES.add(FX_CLOSE_ONLY);
        NGOMS_VALUES.add(FX_ALL_TRADES_TO_REVIEW);

        //FUTURES
        NGOMS_VALUES.add(FUT_FROZEN);
        NGOMS_VALUES.add(FUT_CLOSE_ONLY);
        NGOMS_VALUES.add(FUT_ALL_TRADES_TO_REVIEW);
    }
}
