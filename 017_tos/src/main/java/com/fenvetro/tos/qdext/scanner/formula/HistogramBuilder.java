/*
 * Builds one histogram per expression over a collection of scan elements and returns them in a
 * HashMap keyed by expression. Each evaluated value is rounded to four decimals and collected into
 * a buffer that the instance reuses across calls. When there are more than FILTER_LIMIT elements,
 * values outside the scanner field's open minimum–maximum range, and zeros for zeroed fields, are
 * also dropped. Histogram.buildHistogram then receives the buffer together with its used size.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.tos.qdext.scanner.Histogram;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>HistogramBuilder</code> builds a histogram for specified data.
 */
public class HistogramBuilder {
    private static final DynamicLogging log = DynamicLogging.getLogger(HistogramBuilder.class);

    private static final int FILTER_LIMIT = 1000;

    // Reused buffer for evaluated values
    private double[] values = new double[FILTER_LIMIT];

    public Map<Expression, Histogram> buildHistograms(Collection<? extends ScanElement> stats, List<Expression> expressions) {
        Map<Expression, Histogram> histograms = new HashMap<>();
        for (Expression expression : expressions) {
            Histogram histogram = buildHistogram(stats, expression);
            if (log.isLoggingTraceEnabled())
                log.trace("Got " + histogram + " for " + expression);
            histograms.put(expression, histogram);
        }
        return histograms;
    }

    public Histogram buildHistogram(Collection<? extends ScanElement> stats, Expression expression) {
        if (values.length < stats.size())
            values = new double[Math.max(values.length * 2, stats.size())];
        double min = Double.NEGATIVE_INFINITY;
        double max = Double.POSITIVE_INFINITY;
        boolean zeroed = false;
        // Range filtering applies only above 1000 elements; smaller sets keep every finite value.
        if (stats.size() > FILTER_LIMIT) {
            ScannerField field = expression.getScannerField();
            if (field != null) {
                 min = field.getMinimum();
                 max = field.getMaximum();
                 zeroed = field.isZeroed();
            }
        }
        int size = 0;
        for (ScanElement stat : stats) {
            double value = expression.evaluate(stat);
            // For example, 1.23456 becomes floor(12345.6 + 0.5) / 10000 = 1.2346, matching the
            // 0.0001 step used below.
            value = Math.floor(value * 10000 + 0.5) / 10000;
            if (!Double.isNaN(value) && !Double.isInfinite(value) && value > min && value < max && (!zeroed || value != 0))
                values[size++] = value;
        }
        // Only the first size entries are current; later ones may remain from an earlier call.
        return Histogram.buildHistogram(expression, 0.0001, values, size);
    }
}
