/*
 * Maps stored record type ids to constants; THIRD_PARTY, SOLE_PROPRIETOR and LLS have ids that
 * differ from their names.
 */
package com.fenvetro.tos.enums;

public enum UserRecordType implements KeyId<String> {
    INDIVIDUAL("INDIVIDUAL"),
    JOINT("JOINT"),
    CORPORATE("CORPORATE"),
    PARTNERSHIP("PARTNERSHIP"),
    ADVISOR("ADVISOR"),
    TRUST("TRUST"),
    THIRD_PARTY("THIRDPARTY"),
    CUSTODIAN("CUSTODIAN"),
    SOLE_PROPRIETOR("SOLEPROPRIETOR"),
    LLS("LLC"),

    UNDEFINED("UNDEFINED"),
    CANADIAN("CANADIAN"),
    ROLE("ROLE"),
    SYSTEM("SYSTEM"),
    GROUP("GROUP"),
    ADMIN("ADMIN"),
    ;

    private final String id;

    UserRecordType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static UserRecordType parseString(String id) {
        for (UserRecordType type : values())
            if (type.id.equals(id))
                return type;
        // Any unmatched id, including null, falls back to INDIVIDUAL instead of failing.
        return INDIVIDUAL;
    }
}
