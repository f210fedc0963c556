package com.fenvetro.tos.ui.user.acttrader;

/**
 * The <code>ModelReinitListener</code> is the callback, notified when
 * something happened with the model or underlying table (could be
 * repainting of table, reinitialization of model, changing subscription
 * symbol).
 */
public interface ModelReinitListener {

    /**
     * Invoked on model initialization or changing subscription symbol,
     * which lead to updating of underlying table. This method should be
     * called only after models, directly linked with table (entity
     * lists, for instance) already have up-to-date data
     */
    void onModelReinitOrTableResize();

    /**
     * Invoked when autocentering could be applied to table. Roughly, it is invoked
     * on each market price update, functional order entry, order cancel, order replace,
     * etc.
     */
    void onAutoCenter();
}
