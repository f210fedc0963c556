/*
 * Lists clearing firms with a display name, main clearing code, market participant id and locate
 * broker value. Lookups are by main clearing code or by name and come in a throwing form or, for
 * names, a defaulting form. getId returns the constant's name, and NGOMS_VALUES holds only TDA.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clearing firms with their clearing codes.
 */
public enum ClearingFirm implements KeyId<String> {
    /**
     * The three-argument constructor reuses the mpid as the locate broker value, so PENSON's
     * locate broker is "PFSI".
     */
    PENSON("PENSON", "234", "PFSI"),
    /**
     * The only firm whose locate broker value, "AD TD", differs from its mpid.
     */
    TDW("TDW", "615", "GLII", "AD TD"),
    TDA("TDA", "777", "FOMA");

    public static final Set<ClearingFirm> VALUES = EnumSet.allOf(ClearingFirm.class);
    /**
     * A cached copy, because values() allocates a new array on each call and findByClearingCode
     * runs on every lookup.
     */
    private static final ClearingFirm[] VALUES_ARRAY = ClearingFirm.values();
    public static final Set<ClearingFirm> NGOMS_VALUES = EnumSet.of(TDA);

    private final transient String mainClearingCode;

    private final transient String mpid;

    private final transient String locateBroker;

    private final transient String name;

    ClearingFirm(String name, String mainClearingCode, String mpid) {
        this(name, mainClearingCode, mpid, mpid);
    }

    ClearingFirm(String name, String mainClearingCode, String mpid, String locateBrokerFixValue) {
        this.name = name;
        this.mainClearingCode = mainClearingCode;
        this.mpid = mpid;
        this.locateBroker = locateBrokerFixValue;
    }

    /**
     * @return {@link ClearingFirm} name
     */
    public String getName() {
        return name;
    }

    /**
     * @return true if it is canadian {@link ClearingFirm}
     */
    public boolean isCanadian() {
        return this == TDW;
    }

    /**
     * Clearing code.
     *
     * @return clearing code
     */
    public String getClearingCode() {
        return mainClearingCode;
    }

    /**
     * Market participant identifier code.
     *
     * @return mpid
     */
    public String getMarketParticipantIdentifier() {
        return mpid;
    }

    /**
     * @return locate broker fix value
     */
    public String getLocateBrokerFixValue() {
        return locateBroker;
    }

    /**
     * Finds clearing firm by its main clearing code.
     */
    public static ClearingFirm findByClearingCode(String clearingCode) {
        // Scans from the last constant to the first, and the main codes are distinct, so order
        // does not change the result: "777" gives TDA and "234" gives PENSON, while CMTA codes
        // such as "778" do not match.
        for (int i = VALUES_ARRAY.length; --i >= 0; ) {
            if (VALUES_ARRAY[i].mainClearingCode.equals(clearingCode)) {
                return VALUES_ARRAY[i];
            }
        }

        // Unknown codes, including null, end up here.
        throw new EnumerableNotFoundException(ClearingFirm.class + "(" + clearingCode + ")");
    }

    @Override
    @NotNull
    public String getId() {
        // Returns the enum constant name rather than the name field, though the two are equal for
        // every firm listed.
        return name();
    }

    public static ClearingFirm findByName(String name) {
        // Passes a null default, so a null result can only mean that no name matched.
        ClearingFirm result = findByName(name, null);
        if (result != null) {
            return result;
        }
        throw new EnumerableNotFoundException(ClearingFirm.class + "(" + name + ")");
    }

    @Nullable
    public static ClearingFirm findByName(String name, ClearingFirm defValue) {
        for (final ClearingFirm f : ClearingFirm.values()) {
            // The name field is the receiver of equals, so a null name matches nothing and returns
            // defValue.
            if (f.name.equals(name)) {
                return f;
            }
        }
        return defValue;
    }
}
