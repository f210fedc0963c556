/*
 * Narrows DateFormatModifier to SimpleDateFormat so subclasses can edit the pattern; any other
 * DateFormat type passes through untouched.
 */
package com.fenvetro.tos.export;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

abstract class SimpleDateFormatModifier extends DateFormatModifier {

    @SuppressWarnings("NullableProblems")
    @Override
    public void applyModifier(DateFormat df) {
        if(df instanceof SimpleDateFormat) {
            applyModifier((SimpleDateFormat)df);
        }
    }

    public abstract void applyModifier(SimpleDateFormat sdf);
}
