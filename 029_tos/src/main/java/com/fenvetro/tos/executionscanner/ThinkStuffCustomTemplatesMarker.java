/*
 * Adds and removes a fixed mark, followed by one space, at the start of subject strings.
 */
package com.fenvetro.tos.executionscanner;

import java.util.regex.Pattern;

/**
 * Marks notification subjects produced from custom templates with a fixed prefix.
 */
public class ThinkStuffCustomTemplatesMarker {
    private static final String MARK = "{!}";
    /**
     * Braces are escaped for the regex; the pattern matches the bare mark anywhere, without the
     * trailing space.
     */
    private static final Pattern MARK_PATTERN = Pattern.compile("\\{!\\}");

    private static final String PREFIX = MARK + " ";

    public String markSubject(String subject) {
        return PREFIX + subject;
    }

    public String unmarkSubject(String markedSubject) {
        // Null and unmarked subjects are returned unchanged; only one prefix is removed.
        if (markedSubject != null && markedSubject.startsWith(PREFIX)) {
            return markedSubject.substring(PREFIX.length());
        } else {
            return markedSubject;
        }
    }

    public Pattern getMarkPattern() {
        return MARK_PATTERN;
    }
}
