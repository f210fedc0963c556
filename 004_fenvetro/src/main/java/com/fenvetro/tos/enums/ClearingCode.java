package com.fenvetro.tos.enums;

/**
 * Enum to hold different codes of clearing firms, including CMTA codes.
 */
public enum ClearingCode {

    /**
     * PENSON_EQUITY and PENSON_CMTA_234 share code "234", so a code alone cannot tell them apart.
     * isCMTA decides by constant, not by code.
     */
    PENSON_EQUITY("234"),
    PENSON_CMTA_234("234"),
    PENSON_CMTA_111("111"),
    PENSON_GHCO("740"),
    TDW("615"),
    TDA_EQUITY("188"),
    TDA_CMTA_777("777"),
    TDA_CMTA_778("778");

    /**
     * Enum serialization writes only the constant name, so transient does not change what is
     * serialized.
     */
    private final transient String code;

    ClearingCode(String code) {
        this.code = code;
    }

    /**
     * @return code of this {@link ClearingCode}
     */
    public String getCode() {
        return code;
    }

    /**
     * @return true if clearing code is a CMTA code
     */
    public boolean isCMTA() {
        return this == PENSON_CMTA_111 || this == PENSON_CMTA_234 || this == TDA_CMTA_777 || this == TDA_CMTA_778;
    }

    /**
     * @return true if clearing code belongs to TDA
     */
    public boolean isTDA() {
        return this == TDA_EQUITY || this == TDA_CMTA_777 || this == TDA_CMTA_778;
    }


}
