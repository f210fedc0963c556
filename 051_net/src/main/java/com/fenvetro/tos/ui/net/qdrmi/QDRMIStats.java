/*
 * Turns the endpoint's running byte totals into deltas per ServerTime.KEY change. On each change
 * it samples written and read bytes, subtracts the last sample, and adds the difference to the
 * current sent and received StreamStatistics and to RMIStatsGatherer. The two statistics objects
 * are refreshed whenever their own keys fire. All three listeners are registered with
 * addAndFireListener in the constructor.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.RMIStatsGatherer;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.transport.stats.EndpointStats;

/**
 * As instance for extracting of qdrmi connection statistics
 */
public class QDRMIStats implements PropertyListener {
    private final RMIEndpoint endpoint;
    private final ContextDescriptor cd;
    private final PropertyKey<StreamStatistics> receivedKey;
    private final PropertyKey<StreamStatistics> sentKey;
    private StreamStatistics receivedStat;
    private StreamStatistics sentStat;

    /**
     * Totals start at zero, so the first delta is everything counted so far. Example: written
     * totals of 1200 then 1500 give deltas of 1200 then 300.
     */
    private long prevReceivedValue;
    private long prevSentValue;

    public QDRMIStats(ContextDescriptor cd, RMIEndpoint endpoint,
                      PropertyKey<StreamStatistics> receivedKey,
                      PropertyKey<StreamStatistics> sentKey) {
        this.cd = cd;
        this.endpoint = endpoint;
        this.receivedKey = receivedKey;
        this.sentKey = sentKey;

        cd.addAndFireListener(receivedKey, this);
        cd.addAndFireListener(sentKey, this);
        cd.addAndFireListener(ServerTime.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are compared by identity against the ones given to the constructor.
        if (key == receivedKey) {
            receivedStat = receivedKey.getValue(cd);
        } else if (key == sentKey) {
            sentStat = sentKey.getValue(cd);
        } else if (key == ServerTime.KEY) {
            updateStats();
        }
    }

    private void updateStats() {
        if (endpoint == null) {
            return;
        }

        // A direction with no statistics object reports 0, and its previous total does not move.
        // Once the object appears, the first delta covers all bytes since the last sample.
        int sentBytes = 0;
        int receivedBytes = 0;

        EndpointStats stats = endpoint.getEndpointStats();

        if (sentStat != null) {
            long tmp = stats.getWrittenBytes();
            sentBytes = (int) (tmp - prevSentValue);
            prevSentValue = tmp;
            sentStat.addValue(sentBytes);
        }

        if (receivedStat != null) {
            long tmp = stats.getReadBytes();
            receivedBytes = (int) (tmp - prevReceivedValue);
            prevReceivedValue = tmp;
            receivedStat.addValue(receivedBytes);
        }

        // Called even when both statistics are missing, in which case both values are 0.
        RMIStatsGatherer.addTrafficStats(receivedBytes, sentBytes);
    }
}
