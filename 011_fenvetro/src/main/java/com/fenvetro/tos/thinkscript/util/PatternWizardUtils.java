package com.fenvetro.tos.thinkscript.util;

import java.util.regex.Pattern;

/**
 * Tells the candlestick patterns the user made with the pattern wizard from other scripts. The
 * wizard writes its annotation as a line of the pattern's code.
 */
public class PatternWizardUtils {
    public static final String PATTERN_ANNOTATION = "# @pattern";

    private static final Pattern PATTERN_ANNOTATION_LINE =
        Pattern.compile("(?m)^[ \t]*" + Pattern.quote(PATTERN_ANNOTATION) + "[ \t]*\r?$");

    private PatternWizardUtils() {
    }

    /**
     * Whether the code is a user candlestick pattern: it carries the wizard's annotation line.
     */
    public static boolean isUserCandlestick(String scriptBody) {
        return scriptBody != null && PATTERN_ANNOTATION_LINE.matcher(scriptBody).find();
    }
}
