package com.fenvetro.tos.earnings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The earnings figures a company released, each a single value.
 */
public class Release {
    private final Map<EarningsType, Double> values;

    public Release(Map<EarningsType, Double> values) {
        this.values = values.isEmpty() ? Collections.emptyMap() : new EnumMap<>(values);
    }

    /**
     * Returns the released figures under {@link EstimationSource#RELEASE}, each one as values whose
     * mean, high and low are the released value.
     */
    public Map<EstimationSource, Map<EarningsType, EarningsValues>> asEarningsValuesMap() {
        Map<EarningsType, EarningsValues> released = new EnumMap<>(EarningsType.class);
        values.forEach((type, value) -> released.put(type, new ReleasedValue(value)));
        return Collections.singletonMap(EstimationSource.RELEASE, released);
    }

    private static class ReleasedValue implements EarningsValues {
        private final double value;

        ReleasedValue(double value) {
            this.value = value;
        }

        @Override
        public double getMean() {
            return value;
        }

        @Override
        public double getHigh() {
            return value;
        }

        @Override
        public double getLow() {
            return value;
        }
    }
}
