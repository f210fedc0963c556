/*
 * Orders scan elements by numeric expressions and writes itself as "SORT:" formula text. Both
 * constructors leave exactly one Expression. The field-based constructor marks descending order by
 * putting a leading "-" on the field name. process sorts a copy of the input and returns it, so
 * the caller's list is never reordered.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortProcessor implements ScanElementProcessor<ScanElement> {
    // ========== Fields and parts ==========

    private final Expression[] expressions;

    // ========== Constructor ==========

    public SortProcessor(Expression... expressions) {
        // Any count other than one is rejected, so getExpression finds the single expression for
        // instances built here.
        if (expressions.length != 1)
            throw new IllegalStateException("This is not possible: " + Arrays.toString(expressions));
        this.expressions = expressions;
    }

    public SortProcessor(ScannerField scannerField, boolean ascendingOrder) {
        String expression = scannerField.name();
        if (!ascendingOrder)
            expression = "-" + expression;
        expressions = new Expression[] { new Expression(expression) };
    }

    // ========== Public methods ==========

    @Override
    public List<ScanElement> process(List<? extends ScanElement> toProcess) {
        // Collections.sort is stable, so elements whose values tie keep their input order.
        List<ScanElement> result = new ArrayList<ScanElement>(toProcess);

        Collections.sort(result, new Comparator<ScanElement>() {

            @Override
            public int compare(ScanElement se1, ScanElement se2) {
                // Expressions are compared in array order, and the first one that differs decides
                // the order.
                for (Expression expression : expressions) {
                    double value1 = expression.evaluate(se1);
                    double value2 = expression.evaluate(se2);
                    int cmp = compareMaybeNaN(value1, value2);
                    if (cmp != 0)
                        return cmp;
                }
                return 0;
            }

        });
        return result;
    }

    // NaN values are ordered after all other values
    protected static int compareMaybeNaN(double value1, double value2) {
        // Example (1.0, NaN): both comparisons are false, the first NaN test fails and the second
        // returns -1, so 1.0 sorts first. Two NaNs, or 0.0 and -0.0, give 0.
        if (value1 < value2)
            return -1;
        if (value1 > value2)
            return 1;
        if (Double.isNaN(value1) && !Double.isNaN(value2))
            return 1;
        if (!Double.isNaN(value1) && Double.isNaN(value2))
            return -1;
        return 0;
    }

    // ========== Public accessors ==========

    public Expression[] getExpressions() {
        return expressions;
    }

    private Expression getExpression() {
        // we require that there is one field in the sort part of expression
        return expressions != null && expressions.length == 1 ? expressions[0] : null;
    }

    public ScannerField getScannerField() {
        Expression expression = getExpression();
        return expression != null ? expression.getScannerField() : null;
    }

    public boolean isAscendingOrder() {
        Expression expression = getExpression();
        // Without exactly one expression, the order defaults to ascending.
        return expression == null || expression.getSign() > 0;
    }

    // ========== toString, hashCode, equals for fields ==========

    @Override
    public int hashCode() {
        // Like equals, this uses element-wise array logic, so equal arrays produce equal hashes.
        return 629 + Arrays.hashCode(expressions);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof SortProcessor))
            return false;
        return Arrays.equals(expressions, ((SortProcessor) obj).expressions);
    }

    @Override
    public String toString() {
        if (expressions == null) {
            return "";
        }
        StringBuilder toStringBuilder = new StringBuilder();
        // Each expression adds one "SORT:<expression>;" segment, so a single expression gives one
        // segment.
        for (Expression expression : expressions) {
            toStringBuilder.append("SORT:").append(expression).append(";");
        }
        return toStringBuilder.toString();
    }
}
