/*
 * Contract for a source of phase-score values: it names the datapoints it supplies, accepts a
 * datapoint-to-symbols subscription, reports changes to an optional listener, serves values by
 * key, and is torn down by destroy.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface PhaseScoresDataProvider {

    Set<PhaseScoresDatapoint> getProvidedDatapoints();

    void setDataListener(@Nullable PhaseScoresDataListener dataListener);

    void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription);

    PhaseScoresDataValue getValue(PhaseScoresDataKey key);

    void destroy();

}
