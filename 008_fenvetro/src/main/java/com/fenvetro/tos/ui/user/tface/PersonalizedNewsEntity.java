/*
 * News item that also carries a cluster id and a relevance score fixed at construction. It
 * inherits code-based equality and ordering, so neither value affects equals, hashCode or
 * compareTo.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSummary;

import java.util.function.Function;

public class PersonalizedNewsEntity extends NewsNewsEntity {
    private final int clusterId;
    private final double relevance;

    public PersonalizedNewsEntity(NewsSummary ns, Function<String, String> bodyGetter, int clusterId, double relevance) {
        super(ns, bodyGetter);
        this.clusterId = clusterId;
        this.relevance = relevance;
    }

    public int getClusterId() {
        return clusterId;
    }

    public double getRelevance() {
        return relevance;
    }
}
