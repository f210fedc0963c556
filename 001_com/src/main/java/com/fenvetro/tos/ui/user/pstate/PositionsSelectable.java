package com.fenvetro.tos.ui.user.pstate;

import java.util.function.Predicate;

/**
 * Views whose balance entities can be selected with a predicate.
 */
public interface PositionsSelectable {
    /**
     * Selects entities which pass filter
     */
    void selectEntities(Predicate<BalanceEntity> filter);
}
