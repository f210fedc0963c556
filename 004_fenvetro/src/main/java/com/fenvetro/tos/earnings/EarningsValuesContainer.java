/*
 * Combines one release with consensus estimations into a lookup of earnings values keyed by source
 * and then by type. The constructor copies the release's map first and the estimations second, so
 * a source present in both keeps only the estimation's inner map. Each stored value is wrapped so
 * that a zero mean, high or low reads as NaN. A lookup for a source or type with no entry falls
 * back to EarningsValues.NULL.
 */
package com.fenvetro.tos.earnings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class EarningsValuesContainer {

    private final Release release;
    private final Map<EstimationSource, Map<EarningsType, EarningsValues>> earningsValues;

    public EarningsValuesContainer(Release release, Map<EstimationSource, Map<EarningsType, Consensus>> estimations) {
        Map<EstimationSource, Map<EarningsType, ? extends EarningsValues>> values = new EnumMap<>(EstimationSource.class);
        values.putAll(release.asEarningsValuesMap());
        // Map.putAll replaces the whole inner map for a source, so release and estimation types
        // for the same source are never merged.
        values.putAll(estimations);
        this.earningsValues = decorate(values);
        this.release = release;
    }

    public Release getRelease() {
        return release;
    }

    public EarningsValues getEarningsValues(EstimationSource source, EarningsType type) {
        return earningsValues.getOrDefault(source, Collections.emptyMap())
                .getOrDefault(type, EarningsValues.NULL);
    }

    private static Map<EstimationSource, Map<EarningsType, EarningsValues>> decorate(Map<EstimationSource, Map<EarningsType, ? extends EarningsValues>> earningsValues) {
        Map<EstimationSource, Map<EarningsType, EarningsValues>> decorated = new EnumMap<>(EstimationSource.class);
        earningsValues.forEach((source, typeToEstimation) -> {
            typeToEstimation.forEach((type, estimation) -> {
                // An inner map is created only once a source yields its first type, so a source
                // with an empty map gets no entry and its lookups fall back to NULL.
                Map<EarningsType, EarningsValues> typeToValues = decorated.computeIfAbsent(source, s -> new EnumMap<>(EarningsType.class));
                typeToValues.put(type, new NullValuesDecorator(estimation));
            });
        });
        return decorated;
    }

    private static class NullValuesDecorator implements EarningsValues {

        private final EarningsValues target;

        public NullValuesDecorator(EarningsValues target) {
            this.target = target;
        }

        @Override
        public double getMean() {
            // Zero is treated as a missing value, for example a mean of 0.0 (or -0.0) returns NaN,
            // while 1.25 passes through unchanged.
            return target.getMean() == 0 ? Double.NaN : target.getMean();
        }

        @Override
        public double getHigh() {
            return target.getHigh() == 0 ? Double.NaN : target.getHigh();
        }

        @Override
        public double getLow() {
            return target.getLow() == 0 ? Double.NaN : target.getLow();
        }
    }
}
