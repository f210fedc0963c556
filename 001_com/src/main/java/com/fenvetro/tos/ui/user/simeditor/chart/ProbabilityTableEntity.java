/*
 * Stateless row placeholder; the table model creates one for each displayed row.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

public class ProbabilityTableEntity {
}
