/*
 * Adapts Modifier to formatters that wrap a java.text.DateFormat; a formatter of any other kind
 * passes through unchanged.
 */
package com.fenvetro.tos.export;

import java.text.DateFormat;

abstract class DateFormatModifier implements Modifier {

    @Override
    public void applyModifier(DateStyleFormatter formatter) {
        if(formatter instanceof DateFormatFormatter) {
            applyModifier(((DateFormatFormatter)formatter).getDateFormat());
        }
    }

    public abstract void applyModifier(DateFormat df);
}
