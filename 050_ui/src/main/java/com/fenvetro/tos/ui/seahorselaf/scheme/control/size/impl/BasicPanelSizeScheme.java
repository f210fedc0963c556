/*
 * Holds a panel's corner rounding and two optional arc multipliers, one for the border and one for
 * the focus outline, behind PanelSizeScheme. The nested Builder collects the values, can start
 * from any PanelSizeScheme with copyOf, and passes them unchecked into the protected constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicPanelSizeScheme implements PanelSizeScheme {

    private final Rounding rounding;

    @Nullable
    private final Float borderArcMultiplier;
    @Nullable
    private final Float focusArcMultiplier;

    protected BasicPanelSizeScheme(Rounding rounding, @Nullable Float borderArcMultiplier,
                                   @Nullable Float focusArcMultiplier) {
        this.rounding = rounding;
        this.borderArcMultiplier = borderArcMultiplier;
        this.focusArcMultiplier = focusArcMultiplier;
    }

    @Override
    public Rounding getRounding() {
        return rounding;
    }

    @Override
    @Nullable
    public Float getBorderArcMultiplier() {
        return borderArcMultiplier;
    }

    @Override
    @Nullable
    public Float getFocusArcMultiplier() {
        return focusArcMultiplier;
    }

    public static class Builder {

        /**
         * Defaults to Rounding.NONE, so a built scheme has a rounding even when the setter is
         * never called, while both multipliers stay null unless set.
         */
        private Rounding rounding = Rounding.NONE;
        @Nullable
        private Float borderArcMultiplier;
        @Nullable
        private Float focusArcMultiplier;

        /**
         * Copies through the interface getters, so whatever rounding the source returns, null
         * included, replaces the NONE default.
         */
        public Builder copyOf(PanelSizeScheme source) {
            this.rounding = source.getRounding();
            this.borderArcMultiplier = source.getBorderArcMultiplier();
            this.focusArcMultiplier = source.getFocusArcMultiplier();
            return this;
        }

        public Builder rounding(Rounding value) {
            rounding = value;
            return this;
        }

        public Builder borderArcMultiplier(@Nullable Float value) {
            borderArcMultiplier = value;
            return this;
        }

        public Builder focusArcMultiplier(@Nullable Float value) {
            focusArcMultiplier = value;
            return this;
        }

        public BasicPanelSizeScheme build() {
            return new BasicPanelSizeScheme(rounding, borderArcMultiplier, focusArcMultiplier);
        }
    }
}
