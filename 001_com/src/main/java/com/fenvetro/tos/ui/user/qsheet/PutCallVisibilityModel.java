/*
 * Holds two fixed flags saying whether the put side and the call side are shown. The flags are set
 * directly or derived from an option-chain filter.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;

public class PutCallVisibilityModel {
    private final boolean isPutShown;
    private final boolean isCallShown;

    public PutCallVisibilityModel(boolean isPutShown, boolean isCallShown) {
        this.isPutShown = isPutShown;
        this.isCallShown = isCallShown;
    }

    public boolean isPutShown() {
        return isPutShown;
    }

    public boolean isCallShown() {
        return isCallShown;
    }

    /**
     * Both flags are true when the filter covers all sides or its selected side is BOTH. A PUT or
     * CALL selection sets only the matching flag, and any other side leaves both false.
     */
    public static PutCallVisibilityModel valueOf(MixedOCFilter ocFilter) {
        OptionSide side = ocFilter.getSelectedSide();
        boolean isBothSidesShown = ocFilter.isAllSides() ||
                ocFilter.getSelectedSide() == OptionSide.BOTH;
        boolean putShown = isBothSidesShown || side == OptionSide.PUT;
        boolean callShown = isBothSidesShown || side == OptionSide.CALL;
        return new PutCallVisibilityModel(putShown, callShown);
    }
}
