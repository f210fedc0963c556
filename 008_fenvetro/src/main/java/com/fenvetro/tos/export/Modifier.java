/*
 * Adjusts a freshly built date formatter in place. CORPORATE sets the time zone, and
 * ATTACH_TIMEZONE appends a zone letter to the pattern. Formatters that do not support the change
 * are skipped.
 */
package com.fenvetro.tos.export;

import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NonNls;

interface Modifier {
    @NonNls String TIMEZONE_SUFFIX = " z";

    Modifier CORPORATE = new DateFormatModifier() {
        @Override
        public void applyModifier(DateFormat df) {
            df.setTimeZone(Timing.CST.getTimeZone());
        }
    };

    Modifier ATTACH_TIMEZONE = new SimpleDateFormatModifier() {
        @Override
        public void applyModifier(SimpleDateFormat sdf) {
            // Appends " z" to whatever pattern is present; for example, "HH:mm" becomes "HH:mm z".
            // Applying it twice would append the suffix twice.
            String pattern = sdf.toPattern();
            pattern += TIMEZONE_SUFFIX;
            sdf.applyPattern(pattern);
        }
    };

    void applyModifier(DateStyleFormatter formatter);
}
