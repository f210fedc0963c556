/*
 * Builds a SelectedText from a format string in which only %s, %N$s and %% are recognized. Literal
 * runs are copied as plain text, and each placeholder is replaced by its argument, which is marked
 * as a selection when its style is non-null. The text is rebuilt on every call to create or get.
 */
package com.fenvetro.tos.ui.user.controls.selections;

import java.util.function.Supplier;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalizableSelectedTextFactory implements Supplier<SelectedText> {
    /**
     * Group 4 holds the digits of an explicit %N$s; it is null for a bare %s and for %%.
     */
    private static final Pattern FORMAT_SPECIFIER_PATTERN = Pattern.compile("%((((\\d+)\\$)?s)|%)");
    private static final int ARG_NUMBER_MATCH_GROUP = 4;

    private final String format;
    private final String[] args;
    private final String[] styles;

    /**
     * args and styles are parallel arrays, so styles[i] styles args[i].
     */
    public LocalizableSelectedTextFactory(String format, String[] args, String[] styles) {
        if (args.length != styles.length) {
            throw new IllegalArgumentException("Args and styles must be the same size");
        }

        this.format = format;
        this.args = args;
        this.styles = styles;
    }

    public SelectedText create() {
        SelectedText.Builder builder = SelectedText.createBuilder();

        Matcher matcher = FORMAT_SPECIFIER_PATTERN.matcher(format);
        // A bare %s takes the next number from this counter, and an explicit %N$s does not advance
        // it, so "%s to %2$s then %s" uses arguments 1, 2 and 2.
        int implicitArgNumber = 1;
        int copyStart = 0;
        while (matcher.find()) {
            int copyEnd = matcher.start();

            // copy the unmatched part
            builder.addText(format.substring(copyStart, copyEnd));
            copyStart = matcher.end();

            MatchResult matchResult = matcher.toMatchResult();
            if ("%%".equals(matchResult.group())) {
                builder.addText("%");
                continue;
            }

            int argNumber;
            String sArgNumber = matchResult.group(ARG_NUMBER_MATCH_GROUP);
            if (sArgNumber != null) {
                argNumber = Integer.parseInt(sArgNumber);
            } else {
                argNumber = implicitArgNumber;
                implicitArgNumber++;
            }

            // Argument numbers are 1-based and must lie within 1..args.length, or the array access
            // throws.
            int index = argNumber - 1;
            String value = args[index];
            String style = styles[index];
            if (style != null) {
                builder.addSelectedText(value, style);
            } else {
                builder.addText(value);
            }
        }

        // Copies the tail after the last placeholder, or the whole format when nothing matched.
        builder.addText(format.substring(copyStart));

        return builder.createSelectedText();
    }

    @Override
    public SelectedText get() {
        return create();
    }
}
