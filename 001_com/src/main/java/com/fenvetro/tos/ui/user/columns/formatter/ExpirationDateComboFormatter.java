package com.fenvetro.tos.ui.user.columns.formatter;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.SettlementType;

/**
 * Wrapper for {@link ExpirationDate} to show in combo box
 */
public class ExpirationDateComboFormatter extends ExpirationComboFormatter<ExpirationDate> {
    /**
     * Return text value for {@link ExpirationDate} to show in combo box
     *
     * @return text value for {@link ExpirationDate} to show in combo box
     */
    @Override
    public String getText() {
        // The instance getters delegate to static helpers so that
        // UniversalExpirationComboFormatter can reuse them without an instance.
        return getText(value);
    }

    /**
     * Return expiration style for {@link ExpirationDate} to show in combo box
     *
     * @return expiration style for {@link ExpirationDate} to show in combo box
     */
    @Override
    public String getExpirationStyle() {
        return getExpirationStyle(value);
    }

    /**
     * Return AM settled flag for {@link ExpirationDate}
     *
     * @return AM settled flag for {@link ExpirationDate}
     */
    @Override
    public boolean isAmSettled() {
        return isAmSettled(value);
    }

    /**
     * expirationDate must be non-null; none of these helpers check it.
     */
    public static String getText(ExpirationDate expirationDate) {
        return expirationDate.getGuiValue();
    }

    public static String getExpirationStyle(ExpirationDate expirationDate) {
        return formatExpirationStyle(expirationDate.getTime(), expirationDate.getExpirationStyle(),
            expirationDate.getFormatDetails());
    }

    public static boolean isAmSettled(ExpirationDate expirationDate) {
        // Only AM counts. Any other settlement type, including null, gives false.
        return expirationDate.getSettlementType() == SettlementType.AM;
    }
}
