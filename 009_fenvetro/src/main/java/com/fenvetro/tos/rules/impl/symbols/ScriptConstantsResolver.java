/*
 * Turns literal tokens into ConstantSymbol values. It handles booleans, times written as hours,
 * minutes and seconds, and numbers. Code passes through unchanged. isKeySymbol claims any boolean
 * word and any token that begins with a digit or "-", and getSymbol then decides between time and
 * number.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.TimeConstant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

public class ScriptConstantsResolver implements KeySymbolsInfo<ScriptSymbol> {
    public static final KeySymbolsInfo<ScriptSymbol> INSTANCE = new ScriptConstantsResolver();

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance, created lazily by
     * getNumericFormat.
     */
    private static final ThreadLocal<NumberFormat> NUMERIC_FORMAT = ThreadLocal.withInitial(ScriptConstantsResolver::getNumericFormat);
    /**
     * Each part has exactly two digits, and hours are allowed only together with minutes. For
     * example "05s", "02m05s" and "01h02m05s" match, while "01h05s" and "5s" do not.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("((\\d\\dh)?\\d\\dm)?\\d\\ds");

    @Override
    public String prepareCode(String code) {
        return code;
    }

    @Override
    public boolean isKeySymbol(String token) {
        // Only the first character is checked, so a token such as "12abc" or "-" is claimed here
        // and fails later in parseNumeric. Time tokens begin with a digit and are claimed through
        // the same test.
        return (isBoolean(token) || isNumericBeg(token.charAt(0)));
    }

    @Override
    public ScriptSymbol getSymbol(String token) {
        if (isBoolean(token)) {
            return parseBoolean(token);
        }
        // Time must be tested before the numeric branch, because "05s" also starts with a digit
        // and would otherwise go to parseNumeric.
        if (isTime(token)) {
            return parseTime(token);
        }
        if (isNumericBeg(token.charAt(0))) {
            return parseNumeric(token);
        }
        throw new IllegalArgumentException(token + " is not constant");
    }

    private static NumberFormat getNumericFormat() {
        DecimalFormat numericFormat = new DecimalFormat();
        DecimalFormatSymbols dfs =  numericFormat.getDecimalFormatSymbols();
        // Forces "." as the decimal separator whatever the default locale is, so "1.5" parses the
        // same way on every machine.
        dfs.setDecimalSeparator('.');
        numericFormat.setDecimalFormatSymbols(dfs);
        return numericFormat;
    }

    private static ScriptSymbol parseTime(String token) {
        // Works from the positions of the unit letters. For "01h02m05s", hpos=2 gives hours
        // "01"=1, mpos=5 gives minutes from substring(3,5)="02", and spos=8 gives seconds from
        // substring(6,8)="05". When a unit is missing its index is -1, so the next substring
        // starts at 0; for "05s" seconds come from substring(0,2).
        int hpos = token.indexOf('h');
        int hours = 0;
        if (hpos > -1) {
            String hoursDesc = token.substring(0, hpos);
            hours = Integer.parseInt(hoursDesc);
        }

        int mpos = token.indexOf('m');
        int minutes = 0;
        if (mpos > -1) {
            String minutesDesc = token.substring(hpos + 1, mpos);
            minutes = Integer.parseInt(minutesDesc);
        }
        int spos = token.indexOf('s');
        String secondsDesc = token.substring(mpos + 1, spos);
        int seconds = Integer.parseInt(secondsDesc);

        return new ConstantSymbol(new TimeConstant(hours, minutes, seconds));
    }

    private static boolean isTime(String token) {
        return TIME_PATTERN.matcher(token).matches();
    }

    public static boolean isBoolean(String token) {
        return "true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token);
    }

    public static ScriptSymbol parseBoolean(String token) {
        if (!isBoolean(token)) throw new IllegalArgumentException("Is not boolean: " + token);
        // Boolean.parseBoolean ignores case, so "TRUE" maps to TRUE_BOOLEAN, in line with the
        // case-insensitive check in isBoolean.
        return Boolean.parseBoolean(token) ? ConstantSymbol.TRUE_BOOLEAN : ConstantSymbol.FALSE_BOOLEAN;
    }

    private static boolean isNumericBeg(char ch) {
        if (ch == '-') return true;
        return (ch >= '0' && ch <= '9');
    }

    private static ScriptSymbol parseNumeric(String token) {
        try {
            ParsePosition position = new ParsePosition(0);
            // Parsing with a ParsePosition does not throw; it stops at the first character it
            // cannot use and leaves the index there.
            Number parsed = NUMERIC_FORMAT.get().parse(token, position);
            // Rejects tokens that were only partly consumed. For "12x" the index stops at 2, which
            // is not the length 3, and the ParseException becomes a RuleExecutionException.
            if (position.getIndex() != token.length()) {
                throw new ParseException(token, position.getIndex());
            }
            // DecimalFormat returns a Long whenever the value is whole, so "2.0" would become 2L;
            // a dot in the token forces a Double so the constant stays 2.0.
            if (token.indexOf('.') > -1) {
                parsed = parsed.doubleValue();
            }
            // Whole numbers without a dot are stored as long; other results, such as Double, are
            // wrapped as returned.
            if (parsed instanceof Long) {
                return new ConstantSymbol(parsed.longValue());
            }
            if (parsed instanceof Integer) {
                return new ConstantSymbol(parsed.intValue());
            }
            return new ConstantSymbol(parsed);
        } catch (ParseException e) {
            throw new RuleExecutionException("Can't parse numeric constant: " + token, e);
        }
    }

}
