/*
 * Value key that pairs a symbol with a datapoint, so that provided values can be stored and found
 * in hash maps. Two keys match when both parts are equal, and the hash is built from the same two
 * parts, which keeps equals and hashCode consistent.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;

import java.util.Objects;

/**
 * Identifies one provided value: a symbol and a datapoint. Used as a map key.
 */
public class PhaseScoresDataKey {

    private final String symbol;
    private final PhaseScoresDatapoint datapoint;

    public PhaseScoresDataKey(String symbol, PhaseScoresDatapoint datapoint) {
        this.symbol = symbol;
        this.datapoint = datapoint;
    }

    public PhaseScoresDatapoint getDatapoint() {
        return datapoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // key; Objects.equals lets either part be null.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhaseScoresDataKey that = (PhaseScoresDataKey) o;
        return Objects.equals(symbol, that.symbol) && Objects.equals(datapoint, that.datapoint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, datapoint);
    }
}
