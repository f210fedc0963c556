package com.fenvetro.tos.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shortest date pattern of a locale: its short date pattern without the year, such as "M/d"
 * for "M/d/yy".
 */
public class ShortestDateFormat {

    private ShortestDateFormat() {
    }

    /**
     * Returns the locale's short date pattern with the year field and the separator that joins it
     * to the next field (or, when the year comes last, to the previous one) taken out.
     *
     * @throws PatternNotFoundException when the locale's short date format has no pattern or
     * holds no day or month
     */
    public static String getPattern(Locale locale) throws PatternNotFoundException {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (!(format instanceof SimpleDateFormat))
            throw new PatternNotFoundException("No short date pattern for " + locale);
        List<String> tokens = tokenize(((SimpleDateFormat) format).toPattern());
        int year = -1;
        for (int i = 0; i < tokens.size(); i++) {
            char c = tokens.get(i).charAt(0);
            if (c == 'y' || c == 'Y' || c == 'u')
                year = i;
        }
        if (year >= 0) {
            if (year + 1 < tokens.size() && !isField(tokens.get(year + 1))) {
                tokens.remove(year + 1);
            } else if (year > 0 && !isField(tokens.get(year - 1))) {
                tokens.remove(year - 1);
                year--;
            }
            tokens.remove(year);
        }
        StringBuilder pattern = new StringBuilder();
        boolean dayOrMonth = false;
        for (String token : tokens) {
            pattern.append(token);
            char c = token.charAt(0);
            dayOrMonth |= c == 'd' || c == 'M' || c == 'L';
        }
        if (!dayOrMonth)
            throw new PatternNotFoundException("No day or month in the short date pattern of " + locale);
        return pattern.toString().trim();
    }

    private static boolean isField(String token) {
        char c = token.charAt(0);
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    /**
     * Splits a pattern into runs of one field letter, quoted literals and runs of other text.
     */
    private static List<String> tokenize(String pattern) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int j = i + 1;
            if (c == '\'') {
                while (j < pattern.length() && pattern.charAt(j) != '\'')
                    j++;
                j = Math.min(j + 1, pattern.length());
            } else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                while (j < pattern.length() && pattern.charAt(j) == c)
                    j++;
            } else {
                while (j < pattern.length() && !Character.isLetter(pattern.charAt(j)) && pattern.charAt(j) != '\'')
                    j++;
            }
            tokens.add(pattern.substring(i, j));
            i = j;
        }
        return tokens;
    }
}
