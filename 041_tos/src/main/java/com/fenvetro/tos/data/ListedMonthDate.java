/*
 * A Date whose toString gives the listed month in the default format, while getGuiValue formats
 * the same instant with the localized formatter for display.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.ExpirationFormatters;

import java.util.Date;

public class ListedMonthDate extends Date {
    private static final long serialVersionUID = 1900662462511459601L;

    public ListedMonthDate(long date) {
        super(date);
    }

    @Override
    public String toString() {
        return ExpirationFormatters.DEFAULT.formatListedMonth(this);
    }

    public String getGuiValue() {
        return ExpirationFormatters.LOCALIZED.formatListedMonth(this);
    }
}
