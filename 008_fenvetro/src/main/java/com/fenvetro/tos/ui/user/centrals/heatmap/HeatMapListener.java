/*
 * Callback that receives the whole current record list for one watch-list id.
 */
package com.fenvetro.tos.ui.user.centrals.heatmap;

import com.fenvetro.tos.util.HeatMapMessage;

import java.util.List;

public interface HeatMapListener {
    void heatMapRecordsUpdated(int watchListId, List<HeatMapMessage> records);
}
