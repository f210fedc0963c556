/*
 * Maps each account category to a single-character code and back; findByCode scans every constant,
 * and on an unmatched character the throw null raises a NullPointerException.
 */
package com.fenvetro.tos.enums;

public enum AccountOatsCode {
    NONE                    ('U')
    , COMBINED              ('C')
    , RETAIL                ('I')
    , EMPLOYEE              ('E')
    , PROPRIETARY           ('P')
    , ERROR                 ('X')
    , WHOLESALE             ('A')
    ;

    private final char code;

    private AccountOatsCode(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    public static AccountOatsCode findByCode(char code) {
        for (AccountOatsCode c: AccountOatsCode.values())
            if (c.code == code)
                return c;

        throw null;
    }

}
