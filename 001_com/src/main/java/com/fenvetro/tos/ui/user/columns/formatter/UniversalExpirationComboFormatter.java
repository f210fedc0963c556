package com.fenvetro.tos.ui.user.columns.formatter;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.ObjectWrapper;

/**
 * Wrapper for {@link ExpirationDate} and {@link FormattedValue} to show in combo box
 */
public class UniversalExpirationComboFormatter extends ExpirationComboFormatter<Object> {
    /**
     * Return text value for value object to show in combo box
     *
     * @return text value for value object to show in combo box
     */
    @Override
    public String getText() {
        // Anything that is not an ExpirationDate falls back to toString(), so a null value throws
        // here.
        return value instanceof ExpirationDate ? ExpirationDateComboFormatter.getText((ExpirationDate) value) :
            value.toString();
    }

    /**
     * Return expiration style for value object to show in combo box
     *
     * @return expiration style for value object to show in combo box
     */
    @Override
    public String getExpirationStyle() {
        // Checked in this order: ExpirationDate, FormattedValue, then an ObjectWrapper holding a
        // FormattedValue. Anything else, including null, gives an empty style.
        return value instanceof ExpirationDate ? getExpirationStyle((ExpirationDate) value) :
            value instanceof FormattedValue ? getExpirationStyle((FormattedValue) value) :
                value instanceof ObjectWrapper ? getExpirationStyle((ObjectWrapper) value) : "";
    }

    /**
     * Return AM settled flag for value object
     *
     * @return AM settled flag for value object
     */
    @Override
    public boolean isAmSettled() {
        // Same order as getExpirationStyle(). Unknown or null values give false.
        return value instanceof ExpirationDate ? isAmSettled((ExpirationDate) value) :
            value instanceof FormattedValue ? isAmSettled((FormattedValue) value) :
                value instanceof ObjectWrapper && isAmSettled((ObjectWrapper) value);
    }

    private static String getExpirationStyle(ExpirationDate expirationDate) {
        return ExpirationDateComboFormatter.getExpirationStyle(expirationDate);
    }

    private static String getExpirationStyle(FormattedValue formattedValue) {
        // longValue() is taken as the expiration time. Zero or a negative value selects the
        // style-only form.
        return formatExpirationStyle(formattedValue.longValue(), formattedValue.getExpirationStyle(),
            formattedValue.getFormatDetails());
    }

    /**
     * Only one level of wrapping is looked through. A wrapper around another wrapper gives "".
     */
    private static String getExpirationStyle(ObjectWrapper objectWrapper) {
        return objectWrapper.getObject() instanceof FormattedValue ?
            getExpirationStyle((FormattedValue) objectWrapper.getObject()) : "";
    }

    private static boolean isAmSettled(ExpirationDate expirationDate) {
        return ExpirationDateComboFormatter.isAmSettled(expirationDate);
    }

    private static boolean isAmSettled(FormattedValue formattedValue) {
        return formattedValue.getSettlementType() == SettlementType.AM;
    }

    private static boolean isAmSettled(ObjectWrapper objectWrapper) {
        return objectWrapper.getObject() instanceof FormattedValue && isAmSettled((FormattedValue) objectWrapper
            .getObject());
    }
}
