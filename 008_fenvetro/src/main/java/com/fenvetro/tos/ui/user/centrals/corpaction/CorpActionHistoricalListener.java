package com.fenvetro.tos.ui.user.centrals.corpaction;

import com.fenvetro.tos.chartdata.CorporateAction;

import java.util.List;

/**
 * Listener of changes of historical corporate actions.
 */
public interface CorpActionHistoricalListener {

    /**
     * Fired when the information of corporate actions needs to be updated.
     * The list of actions has the same type.
     *
     * @param events the actions
     */
    void updateEvents(List<CorporateAction> events);

    /**
     * Fired when the information of corporate actions needs to be removed.
     *
     * @param events the actions
     */
    void removeEvents(List<CorporateAction> events);
}
