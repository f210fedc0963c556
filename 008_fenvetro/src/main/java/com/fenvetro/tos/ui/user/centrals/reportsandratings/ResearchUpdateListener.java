package com.fenvetro.tos.ui.user.centrals.reportsandratings;

import com.fenvetro.tos.reports.Research;

/**
 * The {@code ResearchUpdateListener} notifies the UX layer of research updates.
 * The notifications are delivered on the EventQueue.
 */
public interface ResearchUpdateListener {
    /**
     * Called only for the symbol the owning agent is subscribed to when the update arrives.
     */
    void researchUpdated(Research research);
}
