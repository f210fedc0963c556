package com.fenvetro.tos.ui.user.columns.formatter;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.util.InstrumentFormatters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for expiration to show in combo box
 */
public abstract class ExpirationComboFormatter<T> {
    /**
     * Set this before calling getText(): both subclasses dereference it there without a null
     * check.
     */
    T value;

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Return text value to show in combo box
     *
     * @return text value to show in combo box
     */
    public abstract String getText();

    /**
     * Return expiration style show in combo box
     *
     * @return expiration style show in combo box
     */
    public abstract String getExpirationStyle();

    /**
     * Return am settled flag
     *
     * @return am settled flag
     */
    public abstract boolean isAmSettled();

    /**
     * Returns expiration style prepared for combo box
     *
     * @param time          value
     * @param expiration    expiration
     * @param formatDetails format details
     * @return expiration style prepared for combo box
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    public static String formatExpirationStyle(long time, @Nullable ExpirationStyle expiration,
                                               @NotNull ExpirationDate.FormatDetails formatDetails) {
        StringBuilder style = new StringBuilder();
        // The week-number-or-style form needs a real time, so it is used only when time is
        // positive and the value is a future option. Otherwise only the style is appended.
        if (time > 0 && formatDetails.isFutureOption()) {
            InstrumentFormatters.LOCALIZED.appendWknOrStyleMini(style, expiration, time, formatDetails.isMini());
        } else {
            InstrumentFormatters.LOCALIZED.appendExpirationStyleMini(style, expiration, formatDetails.isMini());
        }
        // remove spaces in the beginning, if exist
        while (style.length() > 0 && Character.isSpaceChar(style.charAt(0))) {
            style.delete(0, 1);
        }
        return style.toString();
    }
}
