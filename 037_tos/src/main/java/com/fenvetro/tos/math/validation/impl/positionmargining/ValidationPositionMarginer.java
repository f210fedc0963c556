/*
 * Contract for margining in order validation: for each position it gives the original margining,
 * the resulting margining after the new orders, and a resulting margining for PNR, each by
 * position id or as a map.
 */
package com.fenvetro.tos.math.validation.impl.positionmargining;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ValidationPositionMarginer {
    PositionMargining getOriginalMargining(String positionId);
    PositionMargining getResultingMargining(String positionId);
    PositionMargining getResultingMarginingForPNR(String positionId);
    Map<String, PositionMargining> getOriginalMargining();
    Map<String, PositionMargining> getResultingMargining();
    Map<String, PositionMargining> getResultingMarginingForPNR();
    /**
     * Creates the ValidationData that combines the margining above with the original and new
     * orders, the requested features and the issues collector.
     */
    ValidationData createValidationData(TosMarginingContext cachingContext,
                                        IssuesCollector issuesCollector, Map<String, Instrument> allRoots,
                                        Set<OrderFeature> features, Collection<OrderData> originalOrders,
                                        List<OrderData> newOrders);
}
