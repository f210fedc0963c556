/*
 * Callback the probability control model invokes when its probability setting changes.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

public interface ProbabilityChangeListener {
    void probabilityChanged();
}
