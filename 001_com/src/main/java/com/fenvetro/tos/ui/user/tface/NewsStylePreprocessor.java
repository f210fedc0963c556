/*
 * Removes background and colour declarations from inline style attributes in an HTML string and
 * leaves the other markup unchanged. If a case-insensitive search finds no "style", the input is
 * returned as is. Otherwise, double-quoted attributes are rewritten first and the result is passed
 * again for single-quoted ones.
 */
package com.fenvetro.tos.ui.user.tface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class NewsStylePreprocessor {
    @NonNls
    private static final Pattern STYLE_GROUP_PATTERN = Pattern.compile("(<[^><]+\\bstyle\\s*=\\s*\")((?:[^\"]|(?<=\\\\)\")*)(\"[^><]*>)", Pattern.CASE_INSENSITIVE);
    @NonNls
    private static final Pattern STYLE_GROUP_PATTERN_SINGLE_QUOTE = Pattern.compile(STYLE_GROUP_PATTERN.pattern().replace('"', '\''), Pattern.CASE_INSENSITIVE);
    @NonNls
    private static final String STYLE_GROUP_FORMAT = "%s%s%s";
    @NonNls
    private static final Pattern QUICK_CHECK_PATTERN = Pattern.compile("style", Pattern.CASE_INSENSITIVE);
    @NonNls
    private static final String[] PROPERTIES_TO_CUT = {"background-color", "background", "color"};
    @NonNls
    private static final String PROPERTY_NAME_TO_CUT_PATTERN = "(" + String.join("|", PROPERTIES_TO_CUT) + ")";
    /**
     * The lookbehind keeps names such as border-color intact. A match takes the value up to an
     * unescaped semicolon or the end, plus trailing spaces, so "color: red; font-size: 12px"
     * becomes "font-size: 12px".
     */
    @NonNls
    private static final Pattern PROPERTY_NAME_VALUE_TO_CUT_PATTERN = Pattern.compile("(?<![\\w-])" +
            PROPERTY_NAME_TO_CUT_PATTERN + "\\s*:" +
            "\\s*([^;]|(?<=\\\\);)*(;|$)\\s*", Pattern.CASE_INSENSITIVE);

    public String process(String s) {
        if (!QUICK_CHECK_PATTERN.matcher(s).find()) {
            return s;
        }
        return process(
                process(s, STYLE_GROUP_PATTERN),
                STYLE_GROUP_PATTERN_SINGLE_QUOTE);
    }

    private String process(String s, Pattern styleGroupPattern) {
        Matcher m = styleGroupPattern.matcher(s);
        StringBuilder sb = new StringBuilder();
        // lastAppended marks how far s has been copied. The text between matches is copied
        // verbatim.
        int lastAppended = 0;
        while (m.find()) {
            sb.append(s, lastAppended, m.start());
            String styleValue = m.group(2);
            String newStyleValue = cutProperties(styleValue);
            if (!newStyleValue.equals(styleValue)) {
                sb.append(String.format(STYLE_GROUP_FORMAT, m.group(1), newStyleValue, m.group(3)));
            } else {
                sb.append(m.group());
            }
            lastAppended = m.end();
        }
        sb.append(s, lastAppended, s.length());
        return sb.toString();
    }

    private String cutProperties(String styleValue) {
        return PROPERTY_NAME_VALUE_TO_CUT_PATTERN.matcher(styleValue).replaceAll("");
    }
}
