/*
 * Contract for results that refresh cached presentation values on demand.
 */
package com.fenvetro.tos.tda.margin;

public interface PresentationResult {
    void updatePresentation();
}
