/*
 * Enumerates how an order price is linked: entered manually (MAN), taken from a base order (BASE),
 * or derived from a reference price (a PriceLinkBase) plus an offset in value, percent or ticks.
 * Each constant carries a persistent id, a localized label and a number format picked from its
 * offset mode. The calculate methods turn a base price and an offset into a raw price through
 * getNewPrice. They then round it to a valid step with PriceIncrements, taking the direction from
 * the order quantity sign or, for equities with MPV rounding, from the nearest step.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.PriceSteps;
import com.dxfeed.glossary.PriceIncrements;

import java.util.Arrays;

@UsedByNGA
public enum PriceLink implements KeyId<String> {
    /**
     * MAN is the only constant with neither a base nor an offset mode. Every base-dependent getter
     * therefore returns null for it, and the calculate methods return NaN.
     */
    MAN("MAN", PriceLinkGuiName.MAN, null, null),

    TRG("TRG", PriceLinkGuiName.TRG, PriceLinkBase.TRG, OffsetMode.ABSOLUTE),
    TRG_PERCENT("TRG%", PriceLinkGuiName.TRG_PERCENT, PriceLinkBase.TRG, OffsetMode.PERCENT),
    TRG_T("TRG T", PriceLinkGuiName.TRG_T, PriceLinkBase.TRG, OffsetMode.TICK),

    LAST("LAST", PriceLinkGuiName.LAST, PriceLinkBase.LAST, OffsetMode.ABSOLUTE),
    LAST_PERCENT("LAST%", PriceLinkGuiName.LAST_PERCENT, PriceLinkBase.LAST, OffsetMode.PERCENT),
    LAST_T("LAST T", PriceLinkGuiName.LAST_T, PriceLinkBase.LAST, OffsetMode.TICK),

    BID("BID", PriceLinkGuiName.BID, PriceLinkBase.BID, OffsetMode.ABSOLUTE),
    BID_PERCENT("BID%", PriceLinkGuiName.BID_PERCENT, PriceLinkBase.BID, OffsetMode.PERCENT),
    BID_T("BID T", PriceLinkGuiName.BID_T, PriceLinkBase.BID, OffsetMode.TICK),

    ASK("ASK", PriceLinkGuiName.ASK, PriceLinkBase.ASK, OffsetMode.ABSOLUTE),
    ASK_PERCENT("ASK%", PriceLinkGuiName.ASK_PERCENT, PriceLinkBase.ASK, OffsetMode.PERCENT),
    ASK_T("ASK T", PriceLinkGuiName.ASK_T, PriceLinkBase.ASK, OffsetMode.TICK),

    ASK_BID("ASK/BID", PriceLinkGuiName.ASK_BID, PriceLinkBase.ASK_BID, OffsetMode.ABSOLUTE),
    ASK_BID_PERCENT("ASK/BID%", PriceLinkGuiName.ASK_BID_PERCENT, PriceLinkBase.ASK_BID, OffsetMode.PERCENT),
    ASK_BID_T("ASK/BID T", PriceLinkGuiName.ASK_BID_T, PriceLinkBase.ASK_BID, OffsetMode.TICK),

    MARK("MARK", PriceLinkGuiName.MARK, PriceLinkBase.MARK, OffsetMode.ABSOLUTE),
    MARK_PERCENT("MARK%", PriceLinkGuiName.MARK_PERCENT, PriceLinkBase.MARK, OffsetMode.PERCENT),
    MARK_T("MARK T", PriceLinkGuiName.MARK_T, PriceLinkBase.MARK, OffsetMode.TICK),

    /**
     * This link has a base but no offset mode. The constructor therefore gives it
     * PRICE_ADJUSTMENT, and getNewPrice adds its offset as a plain value.
     */
    BASE_ORDER_PRICE("BASE", PriceLinkGuiName.BASE_ORDER_PRICE, PriceLinkBase.BASE, null),

    AVG_PRC("AVG PRC", PriceLinkGuiName.AVG_PRC, PriceLinkBase.AVG_PRC, OffsetMode.ABSOLUTE),
    AVG_PRC_PERCENT("AVG PRC%", PriceLinkGuiName.AVG_PRC_PERCENT, PriceLinkBase.AVG_PRC, OffsetMode.PERCENT),
    AVG_PRC_T("AVG PRC T", PriceLinkGuiName.AVG_PRC_T, PriceLinkBase.AVG_PRC, OffsetMode.TICK),
    ;

    /**
     * Chosen once in the constructor from the offset mode and id. getFormat reads through it.
     */
    private final transient DoubleFormatGroup formatGroup;
    private final String id;
    private final PriceLinkBase priceLinkBase;
    private final transient OffsetMode offsetMode;
    private final transient String guiName;

    /**
     * Pairs each offset kind with the format used to show the offset and with tooltip text that is
     * resolved once, when this enum is initialized.
     */
    public enum OffsetMode {
        PERCENT(DoubleFormat.PERCENT_CHANGE, LocalizerHook.getString_u("commonorder.enums.PriceLink.OffsetMode.Percent", "Percent offset")),
        TICK(DoubleFormat.INTEGER_QUANTITY, LocalizerHook.getString_u("commonorder.enums.PriceLink.OffsetMode.Tick", "Tick offset")),
        ABSOLUTE(DoubleFormat.NET_CHANGE, LocalizerHook.getString_u("commonorder.enums.PriceLink.OffsetMode.Absolute", "Value offset"));

        private final DoubleFormat doubleFormat;
        private final String toolTipText;

        OffsetMode(DoubleFormat doubleFormat, String toolTipText) {
            this.doubleFormat = doubleFormat;
            this.toolTipText = toolTipText;
        }

        public DoubleFormat getDoubleFormat() {
            return doubleFormat;
        }

        public String getToolTipText() {
            return toolTipText;
        }

        public boolean isPercent() {
            return this == PERCENT;
        }
    }

    /**
     * offsetMode must be assigned before isTickOffset and isPercent run, since both read that
     * field. Examples: LAST_T gets INTEGER_QUANTITY, MAN gets PRICE, BID_PERCENT gets
     * PERCENT_ADJUSTMENT and ASK gets PRICE_ADJUSTMENT.
     */
    PriceLink(String id, String guiName, PriceLinkBase priceLinkBase, OffsetMode offsetMode) {
        this.id = id;
        this.priceLinkBase = priceLinkBase;
        this.offsetMode = offsetMode;
        this.guiName = guiName;
        if(isTickOffset()) {
            formatGroup = DoubleFormatGroup.INTEGER_QUANTITY;
        } else {
            formatGroup = isMAN(id) ? DoubleFormatGroup.PRICE
                : isPercent() ? DoubleFormatGroup.PERCENT_ADJUSTMENT
                    : DoubleFormatGroup.PRICE_ADJUSTMENT;
        }
    }

    /**
     * Reads the id through the holder class because static fields of the enum itself are not yet
     * set while the constants are being constructed.
     */
    private static boolean isMAN(String name) {
        return Constants.MAN_NAME.equals(name);
    }

    public OffsetMode getOffsetMode() {
        return offsetMode;
    }

    public String getGuiName() {
        return guiName;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the id, so string concatenation shows "ASK/BID%" rather than ASK_BID_PERCENT.
     */
    @Override
    public String toString() {
        return getId();
    }

    public LocalizableString getBaseGuiName() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getGuiName();
    }

    public String getBaseGuiNameLocalized() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getGuiName().getLocalized();
    }

    public String getBaseGuiNameNonLocalized() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getGuiName().getDefault();
    }

    public boolean isPercent() {
        return offsetMode == OffsetMode.PERCENT;
    }

    public boolean isTickOffset() {
        return offsetMode == OffsetMode.TICK;
    }

    public PriceLinkBase getPriceLinkBase() {
        return priceLinkBase;
    }

    public String getLongName() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getLongName();
    }

    public StopType getStopType() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getStopType();
    }

    public DoubleFormat getFormat() {
        return formatGroup.getFormat();
    }

    public DoubleFormatGroup getFormatGroup() {
        return formatGroup;
    }

    /**
     * True for TRG, TRG_PERCENT, TRG_T and BASE_ORDER_PRICE. Outside the MPV path these links flip
     * the rounding direction.
     */
    public boolean isTriggeredByOrder() {
        return getPriceLinkBase() == PriceLinkBase.TRG || this == PriceLink.BASE_ORDER_PRICE;
    }

    public AlertField getAlertField() {
        if (priceLinkBase == null) {
            return null;
        }

        return priceLinkBase.getAlertField();
    }

    /**
     * Returns NaN for MAN or a NaN base. With MPV rounding, the composite's increments are used
     * and the rounding goes to the nearer step. Without it, the quantity sign sets the direction,
     * as in the non-stock path.
     */
    public double calculateLinkedEquityPrice(Composite<? extends CompositeLeg> composite, double baseValue, double offset, boolean mpvRoundingEnabled) {
        if (Double.isNaN(baseValue) || this == MAN) {
            return Double.NaN;
        }

        int roundDirection;
        PriceIncrements priceIncrements = PriceSteps.getPriceIncrements(composite);
        double newPrice;
        if (mpvRoundingEnabled) {
            newPrice = getNewPrice(priceIncrements, baseValue, offset);
            double increment = priceIncrements.getPriceIncrement();
            // Takes the part of the price beyond the last whole step and compares it with half a
            // step. With step 0.01, 10.237 leaves 0.007 ≥ 0.005, giving 1 (up to 10.24), while
            // 10.232 leaves 0.002, giving -1 (down to 10.23).
            roundDirection = (newPrice / increment - Math.floor(newPrice / increment)) * increment >= increment / 2 ? 1 : -1;
        } else {
            // A zero quantity counts as -1, the same as a negative one.
            roundDirection = composite.getQuantity() > 0 ? 1 : -1;
            // Replaces the composite's increments with the equity minimum step active at
            // baseValue. Both the tick offset and the final rounding then use that step.
            priceIncrements = PriceIncrements.valueOf(PriceSteps.getActiveIncrement(PriceSteps.EQUITY_MINIMUM, baseValue));
            newPrice = getNewPrice(priceIncrements, baseValue, offset);
            if (isTriggeredByOrder()) {
                roundDirection *= -1;
            }
        }
        return priceIncrements.roundPrice(newPrice, roundDirection);
    }

    /**
     * Stock spreads go to the equity path with MPV rounding off. Other spreads take the direction
     * from the quantity sign and the increments from the composite.
     */
    public double calculateLinkedPrice(Composite<? extends CompositeLeg> composite, double baseValue, double offset) {
        if (composite.getSpread() == Spread.STOCK) {
            return calculateLinkedEquityPrice(composite, baseValue, offset, false);
        }

        int roundDirection = composite.getQuantity() > 0 ? 1 : -1;
        PriceIncrements priceIncrements = PriceSteps.getPriceIncrements(composite);
        return calculateLinkedPrice(priceIncrements, baseValue, offset, roundDirection);
    }

    /**
     * The direction flip below changes only the local copy of roundDirection; the caller's value
     * is untouched.
     */
    public double calculateLinkedPrice(PriceIncrements priceIncrements, double baseValue, double offset, int roundDirection) {
        if (Double.isNaN(baseValue) || this == MAN) {
            return Double.NaN;
        }

        double newPrice = getNewPrice(priceIncrements, baseValue, offset);

        if (isTriggeredByOrder()) {
            roundDirection *= -1;
        }

        return priceIncrements.roundPrice(newPrice, roundDirection);
    }

    /**
     * Builds the raw price before the caller's final rounding. With base 20.00: absolute offset
     * 0.50 gives 20.50, percent offset 0.05 gives 21.00, and tick offset 3 with a 0.01 step gives
     * 20.03.
     */
    private double getNewPrice(PriceIncrements priceIncrements, double baseValue, double offset) {
        double newPrice;
        if (isTickOffset()) {
            // The tick offset is scaled by the step that applies at baseValue. The sum is then
            // rounded once to the nearest step before the directional rounding.
            newPrice = priceIncrements.roundPrice(baseValue + offset * priceIncrements.getPriceIncrement(baseValue));
        } else {
            // A percent offset is a fraction, not a whole number, so 0.05 means five percent.
            newPrice = isPercent() ? baseValue * (1.0 + offset) : baseValue + offset;
        }
        return newPrice;
    }

    /**
     * Throws EnumerableNotFoundException with the class and the requested id when no constant
     * matches.
     */
    public static PriceLink find(String id) {
        PriceLink value = find(id, null);
        if (value != null) {
            return value;
        }
        throw new EnumerableNotFoundException(PriceLink.class + "(" + id + ")");
    }

    public static PriceLink find(String id, PriceLink defValue) {
        return KeyId.find(values(), id, defValue);
    }

    /**
     * Compares against the label strings taken from PriceLinkGuiName. It returns the first match
     * in declaration order, or null if there is none.
     */
    public static PriceLink fromGuiName(String guiName) {
        return Arrays.stream(values()).filter(value -> value.getGuiName().equals(guiName)).findFirst().orElse(null);
    }

    private static class Constants {
        public static final String MAN_NAME = "MAN";
    }
}
