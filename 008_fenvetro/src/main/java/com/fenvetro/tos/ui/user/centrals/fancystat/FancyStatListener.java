package com.fenvetro.tos.ui.user.centrals.fancystat;

import com.fenvetro.tos.data.StatisticsCategory;

import java.util.Map;

/**
 * Receives a live read-only map, so copy it to keep a snapshot.
 */
public interface FancyStatListener {

    /**
     * Consumes new statistics values from {@link FancyStatCentral}.
     */
    void statisticsUpdated(Map<StatisticsCategory, String> statistics);
}
