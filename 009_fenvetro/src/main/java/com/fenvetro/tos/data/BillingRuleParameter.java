/*
 * Lists the parameters a billing rule can carry. getGuiName turns each constant name into a
 * readable label.
 */
package com.fenvetro.tos.data;

public enum BillingRuleParameter {
    BASE_CHARGE,
    PER_QUANTITY_CHARGE,
    PER_QUANTITY_THRESHOLD,
    PER_GROSS_AMOUNT_CHARGE,
    PER_GROSS_AMOUNT,
    PERCENT_OF_GROSS_CHARGE,
    ROUND_LOT_SIZE,
    PER_ROUND_LOT_CHARGE,
    ODD_LOT_CHARGE,
    LIMIT_ORDER_CHARGE,
    PERCENT_OF_GROSS_MIN,
    PERCENT_OF_GROSS_MAX,
    PER_QUANTITY_MIN,
    PER_QUANTITY_MAX,
    MINIMUM_COMMISSION,
    MAXIMUM_COMMISSION,
    HANDLING_FEE,
    PERCENT_ADJUSTMENT,
    NO_LOAD_BASE;

    public String getGuiName() {
        // Lowercases and splits on underscores, capitalizes the first word, and joins the words
        // with spaces, dropping the leading space with substring(1). For example,
        // PER_QUANTITY_CHARGE becomes "Per quantity charge".
        String[] nameParts = name().toLowerCase().split("_");
        nameParts[0] = nameParts[0].substring(0,1).toUpperCase() + nameParts[0].substring(1);
        StringBuilder guiNameBuilder = new StringBuilder();
        for (String namePart : nameParts) {
            guiNameBuilder.append(' ').append(namePart);
        }
        return guiNameBuilder.substring(1);
    }
}
