/*
 * Holds the three values of a symbol prediction request unchanged and compares requests by all
 * three, so equal requests share a hash code and match in hash-based maps and sets.
 */
package com.fenvetro.tos.ui.user.centrals.spredict;

import com.fenvetro.tos.enums.InstrumentNamespace;

import java.util.Objects;

/**
 * What symbols are predicted for: the typed pattern, the namespace and the most symbols wanted.
 * Requests with equal values are equal.
 */
public final class PredictionRequest {
    private final String pattern;
    private final InstrumentNamespace namespace;
    private final int limit;

    public PredictionRequest(String pattern, InstrumentNamespace namespace, int limit) {
        this.pattern = pattern;
        this.namespace = namespace;
        this.limit = limit;
    }

    public String getPattern() {
        return pattern;
    }

    public InstrumentNamespace getNamespace() {
        return namespace;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // This also rejects null, and because the class is final, no subclass can make equals
        // asymmetric.
        if (!(o instanceof PredictionRequest))
            return false;
        PredictionRequest that = (PredictionRequest) o;
        // Objects.equals counts two null patterns or two null namespaces as equal.
        return limit == that.limit && Objects.equals(pattern, that.pattern) && Objects.equals(namespace, that.namespace);
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal requests always get
        // equal hash codes.
        return Objects.hash(pattern, namespace, limit);
    }

    @Override
    public String toString() {
        return "PredictionRequest{" + pattern + ", " + namespace + ", " + limit + "}";
    }
}
