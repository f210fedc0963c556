/*
 * Ways an order quantity can be entered: in units, as a money amount, or as a percent of position.
 * Each way has a persistent id, a display format and a tooltip. find and findByKey resolve a
 * stored id back to a constant; the first throws on a miss and the second returns a default.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

public enum QuantityLink implements KeyId<String> {
    MAN("MAN", DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP, Constants.MAN_TOOLTIP),
    AMOUNT("AMOUNT", DoubleFormat.MONEY, Constants.AMOUNT_TOOLTIP),
    POSITION_PERCENT("POS%", DoubleFormat.PERCENT_INTEGER, Constants.POS_PERCENT_TOOLTIP);

    private final String id;
    private final DoubleFormat doubleFormat;
    private final String toolTipText;

    QuantityLink(String id, DoubleFormat doubleFormat, String toolTipText) {
        this.id = id;
        this.doubleFormat = doubleFormat;
        this.toolTipText = toolTipText;
    }

    @Override
    public String getId() {
        return id;
    }

    public DoubleFormat getDoubleFormat() {
        return doubleFormat;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Throws EnumerableNotFoundException with the class and the id when findByKey finds nothing.
     */
    public static QuantityLink find(String id) {
        QuantityLink value = findByKey(id, null);
        if (value != null)
            return value;
        throw new EnumerableNotFoundException(QuantityLink.class + "(" + id + ")");
    }

    /**
     * Exact, case-sensitive match on the id, not on the constant name. "POS%" gives
     * POSITION_PERCENT, while "POSITION_PERCENT" or a null key gives defValue.
     */
    public static QuantityLink findByKey(String key, QuantityLink defValue) {
        for (QuantityLink ql: QuantityLink.values()) {
            if (ql.getId().equals(key)) {
                return ql;
            }
        }
        return defValue;
    }

    /**
     * The tooltips are resolved once, when this holder is first loaded, so the constants above can
     * read them at construction.
     */
    private static class Constants {
        public static final String MAN_TOOLTIP = LocalizerHook.getString_u("commonorder.enums.QuantityLink.Constants.ManTooltip", "Value in units");
        public static final String AMOUNT_TOOLTIP = LocalizerHook.getString_u("commonorder.enums.QuantityLink.Constants.AmountTooltip", "Amount");
        public static final String POS_PERCENT_TOOLTIP = LocalizerHook.getString_u("commonorder.enums.QuantityLink.Constants.PosPercentTooltip", "Percent of Position");
    }
}
