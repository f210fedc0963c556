/*
 * Notified with a price slice entity after its result is set.
 */
package com.fenvetro.tos.ui.user.simeditor.thread;

import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;

public interface AnalysisCalculationListener {

    void calculationFinished(PriceSliceEntity entity);
}
