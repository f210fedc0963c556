/*
 * Callback signalling that one datapoint's value for one symbol has changed.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;

public interface PhaseScoresDataListener {

    void valueUpdated(String symbol, PhaseScoresDatapoint datapoint);

}
