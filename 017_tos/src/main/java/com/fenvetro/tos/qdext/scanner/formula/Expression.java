/*
 * Parses a formula string once, in the constructor, into three parallel lists: operands, signed
 * multipliers, and the operator character that followed each operand. evaluate then folds these
 * lists left to right against one ScanElement. An operand is a numeric constant, a scanner field
 * read from the element, or literal text kept after a legacy sort prefix, and that text cannot be
 * evaluated. Operators are applied strictly in order with no precedence, so "1+2*3" gives (1+2)*3
 * = 9. equals, hashCode and toString rest only on the original string.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Represents a scanner expression.
 * 
 * <p>This class parses expression as a list of fields separated by +-/* characters (like math expression).
 */
public class Expression implements Serializable {
    private static final long serialVersionUID = -8888625502795285083L;
    /**
     * parseField turns this exact token into positive infinity before it tries a field lookup or
     * number parsing.
     */
    private static final String INFINITY = "INFINITY";

    public static final String THINKSCRIPT_LEGACY_DESC_SORT = "THINKSCRIPT_DESC_SORT";
    public static final String THINKSCRIPT_LEGACY_SORT = "THINKSCRIPT_SORT";
    public static final String THINKSCRIPT_NEW_DESC_SORT = "THINKSCRIPT_NEW_DESC_SORT";
    public static final String THINKSCRIPT_NEW_SORT = "THINKSCRIPT_NEW_SORT";
    public static final String THINKSCRIPT_LEGACY_FILTER = "THINKSCRIPT_FILTER";
    public static final String THINKSCRIPT_NEW_FILTER = "THINKSCRIPT_NEW_FILTER";

    /**
     * A constant ignores its element argument, so evaluate(null) gives a real number only when
     * every operand is a constant.
     */
    private interface Value extends Serializable {
        double value(ScanElement element);
    }

    /**
     * Represents numeric constants from the scanner expression string.
     */
    public static class DoubleValue implements Value {
        private static final long serialVersionUID = 3687690898811457759L;

        private final double value;

        public DoubleValue(double value) {
            this.value = value;
        }

        @Override
        public double value(ScanElement element) {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DoubleValue that = (DoubleValue) o;

            if (Double.compare(that.value, value) != 0) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Both +0.0 and -0.0 compare equal to +0.0d here, so both hash to 0, even though
            // equals tells them apart through Double.compare. Other values fold their 64 bits into
            // 32 by XOR of the two halves.
            long temp = value != +0.0d ? Double.doubleToLongBits(value) : 0L;
            return (int) (temp ^ (temp >>> 32));
        }
    }

    /**
     * Represents fields from {@link ScannerField enum}.
     */
    public static class ScannerFieldValue implements Value {
        private static final long serialVersionUID = -4073486673643343057L;

        private final ScannerField field;

        public ScannerFieldValue(ScannerField field) {
            this.field = field;
        }

        @Override
        public double value(ScanElement element) {
            // A null element gives NaN, so a bound built from a field reads as NaN through
            // FilterProcessor.getMinValue or getMaxValue.
            return element != null ? element.getValue(field) : Double.NaN;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ScannerFieldValue that = (ScannerFieldValue) o;

            if (!field.equals(that.field)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return field.hashCode();
        }
    }

    /**
     * Represents literal values from the scanner expression string.
     */
    public static class StringValue implements Value {
        private static final long serialVersionUID = 4558241996626474053L;

        private String string;

        public StringValue(String string) {
            this.string = string;
        }

        @Override
        public double value(ScanElement element) {
            // Evaluating an expression that holds this operand, such as one built from a sort
            // prefix, propagates this exception to the caller.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StringValue that = (StringValue) o;

            if (!string.equals(that.string)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return string.hashCode();
        }

        @Override
        public String toString() {
            return "StringValue{" +
                    "" + string +
                    "}";
        }
    }

    // ========== private static constants ==========

    private static final char OPERATION_PLUS = '+';
    private static final char OPERATION_MINUS = '-';
    private static final char OPERATION_MULTIPLY = '*';
    private static final char OPERATION_DIVIDE = '/';
    // ========== instance fields ==========

    private final String expression;
    /**
     * Index i of each list describes the i-th operand. The operator stored at i is the one written
     * after that operand, so evaluate applies operations[i-1] when it combines operand i.
     */
    private final List<Value> fields = new ArrayList<Value>();
    private final List<Double> multipliers = new ArrayList<Double>();
    private final List<Character> operations = new ArrayList<Character>();

    // ========== constructor ==========

    public Expression(String expression) {
        this(expression, false);
    }

    /**
     * The minus flag only matters for a blank string, where it makes the placeholder operand
     * negative infinity instead of positive infinity.
     */
    public Expression(String expression, boolean minus) {
        this.expression = expression;
        // Everything after a legacy sort prefix is kept as literal text in one operand. The
        // descending prefix gets multiplier -1, so getSign returns -1 for it.
        if (expression.startsWith(THINKSCRIPT_LEGACY_DESC_SORT)) {
            Value value = new StringValue(expression.substring(THINKSCRIPT_LEGACY_DESC_SORT.length()));
            add(value, -1D, OPERATION_PLUS);
        } else if (expression.startsWith(THINKSCRIPT_LEGACY_SORT)) {
            Value value = new StringValue(expression.substring(THINKSCRIPT_LEGACY_SORT.length()));
            add(value, 1D, OPERATION_PLUS);
        } else if (expression.trim().length() == 0) {
            // add fake "INFINITY" value instead of empty expression
            add(new DoubleValue(Double.POSITIVE_INFINITY), minus ? -1D : 1D, (char)0);
        } else {
            // last marks where the current token starts, and multiplier collects leading signs.
            // unary_sign stays true until a non-space character follows the last operator, so an
            // operator met while it is true acts as a sign. exp_factor and exp_factor_sign hold a
            // pending mantissa such as "1" from "1e" until its exponent is read.
            int last = 0;
            int multiplier = 1;
            boolean unary_sign = true;
            String exp_factor = null;
            int exp_factor_sign = 1;
            // The loop runs one step past the end so that the last token is flushed. At that step
            // operation is the digit character '0', which is stored as the final operation and
            // never applied.
            for (int i = 0; i <= expression.length(); i++) {
                char operation = i < expression.length() ? decodeOperation(expression.charAt(i)) : '0';
                // Whitespace does not clear unary_sign, so in "- 5" the minus still acts as a
                // sign.
                if (operation == 0 && i != expression.length()) {
                    if (!Character.isSpaceChar(expression.charAt(i)))
                        unary_sign = false;
                } else {
                    if (unary_sign) {
                        // Only a minus flips the sign, and a leading '+', '*' or '/' is dropped.
                        // For example, "--5" flips twice and stores 5 with multiplier 1.
                        if (operation == OPERATION_MINUS)
                            multiplier *= -1;
                    } else {
                        unary_sign = true;
                        String token = expression.substring(last, i).trim();
                        Value field = parseField(token);
                        if (field != null) {
                            Value f = field;
                            Double m = null;
                            // Trace of "1e-3": the token "1e" saves mantissa "1", and the '-' sets
                            // multiplier to -1. The next token 3 then becomes 1 * 10^(-1*3) =
                            // 0.001, and the mantissa's own sign, here 1, becomes the multiplier.
                            if (exp_factor != null && field instanceof DoubleValue) {
                                try {
                                    f = new DoubleValue(Double.parseDouble(exp_factor) * Math.pow(10, multiplier * field.value(null)));
                                    m = (double)exp_factor_sign;
                                } catch (NumberFormatException e) {
                                    m = (double)multiplier;
                                }
                            } else {
                                m = (double)multiplier;
                            }
                            add(f, m, operation);
                            // The sign and exponent state is reset only after an operand is added,
                            // so signs before an unparseable token carry over to the next one.
                            multiplier = 1;
                            exp_factor = null;
                            exp_factor_sign = 1;
                        }
                        // a token ending with 'e' is the mantissa of a number in exponent notation
                        if (field == null && token.length() > 0 &&
                        Character.toLowerCase(token.charAt(token.length() - 1)) == 'e') {
                            // The sign written before the mantissa is kept in exp_factor_sign. The
                            // operator after the 'e' becomes the exponent's sign and is not stored
                            // as an operation, and no operand is added for this token. Any other
                            // unparseable token is skipped in the same way.
                            exp_factor_sign = multiplier;
                            exp_factor = token.substring(0, token.length() - 1).trim();
                            multiplier = operation == OPERATION_MINUS ? -1 : 1;
                        }

                    }
                    // last advances past every operator, whether it acted as a sign or as a binary
                    // operation.
                    last = i + 1;
                }
            }
        }
    }

    public Expression(double v, boolean minus) {
        this(formatDouble(v), minus);
    }

    // ========== constructor helper methods ==========

    private void add(Value field, Double multiplier, Character operation) {
        fields.add(field);
        multipliers.add(multiplier);
        operations.add(operation);
    }

    /**
     * An infinite v becomes an empty string, so the resulting sign comes from the minus flag and
     * not from v. Whole values under 1e8 in magnitude print without ".0", for example 42.0 gives
     * "42". Others use Double.toString, and a result such as "1.0E-5" is split at '-' and rebuilt
     * by the exponent handling in the constructor.
     */
    private static String formatDouble(double v) {
        if (Double.isInfinite(v))
            return "";
        v = TosMath.round(v);
        if ((long)v == v && Math.abs(v) < 100000000)
            return Long.toString((long)v);
        return Double.toString(v);
    }

    private static char decodeOperation(char ch) {
        switch (ch) {
        case OPERATION_PLUS:
        case OPERATION_MINUS:
        case OPERATION_MULTIPLY:
        case OPERATION_DIVIDE:
            return ch;
        default:
            return 0;
        }
    }

    /**
     * The token is tried as INFINITY, then as a scanner field, then as a double. If all three fail
     * it returns null, as parseDouble does for an empty token.
     */
    private static Value parseField(String token) {
        if (INFINITY.equals(token))
            return new DoubleValue(Double.POSITIVE_INFINITY);
        Optional<ScannerField> sf = ScannerField.find(token);
        if (sf.isPresent())
            return new ScannerFieldValue(sf.get());
        try {
            return new DoubleValue(Double.parseDouble(token));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ========== public methods ==========

    public double evaluate(ScanElement element) {
        // A string with no parseable operand, for example plain words, leaves the lists empty and
        // evaluates to NaN.
        if (fields.isEmpty())
            return Double.NaN;
        // The first operand takes only its multiplier. Each later operand is scaled by its own
        // multiplier before the preceding operator combines it with the running result.
        double result = multipliers.get(0) * fields.get(0).value(element);
        for (int i = 1, j = 0; i < fields.size() && j < operations.size(); i++, j++) {
            Value t = fields.get(i);
            if (operations.get(j) == OPERATION_PLUS)
                result += multipliers.get(i) * t.value(element);
            else if (operations.get(j) == OPERATION_MINUS)
                result -= multipliers.get(i) * t.value(element);
            else if (operations.get(j) == OPERATION_MULTIPLY)
                result *= multipliers.get(i) * t.value(element);
            else if (operations.get(j) == OPERATION_DIVIDE)
                result /= multipliers.get(i) * t.value(element);
        }
        return result;
    }

    // ========== public getters ==========

    /**
     * Returns the parsed fields, intended for unit tests.
     * This method returns internal structures and any edits convert this object into undefined state.
     * Please use #evaluate() method in the code, that requires correct expression evaluation.
     */
    public List<Value> getFieldsForUnitTest() {
        return fields;
    }

    /**
     * Returns the parsed multipliers, intended for unit tests.
     * This method returns internal structures and any edits convert this object into undefined state.
     * Please use #evaluate() method in the code, that requires correct expression evaluation.
     */
    public List<Double> getMultipliersForUnitTest() {
        return multipliers;
    }

    /**
     * Returns a field only when the whole expression is a single field operand. Any constant,
     * literal or combination gives null.
     */
    public ScannerField getScannerField() {
        if (fields.size() != 1)
            return null;
        Value value = fields.get(0);
        return value instanceof Expression.ScannerFieldValue ? ((Expression.ScannerFieldValue)value).field : null;
    }

    /**
     * Only a single-operand expression can report -1, for example "-X" for a field X. Any
     * expression with several operands reports 1.
     */
    public double getSign() {
        if (fields.size() != 1)
            return 1;
        return multipliers.get(0) >= 0 ? 1 : -1;
    }

    // ========== standard implementations ==========

    @Override
    public int hashCode() {
        // Equality and hashing use the raw string, so "1+2" and "1 + 2" are unequal even though
        // they parse alike.
        return 629 + expression.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof Expression))
            return false;
        return ((Expression)obj).expression.equals(expression);
    }

    @Override
    public String toString() {
        return expression;
    }
}
