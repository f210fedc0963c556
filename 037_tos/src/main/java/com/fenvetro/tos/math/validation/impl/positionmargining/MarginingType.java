/*
 * Selects which factory, margin context and order-list slot are used when a position's margining
 * is built.
 */
package com.fenvetro.tos.math.validation.impl.positionmargining;

enum MarginingType {RESULTING, ORIGINAL, RESULTING_FOR_PNR}
