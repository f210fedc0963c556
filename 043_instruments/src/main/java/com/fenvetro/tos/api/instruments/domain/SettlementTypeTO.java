/*
 * The two settlement types, AM and PM; a field of this type may be left null.
 */
package com.fenvetro.tos.api.instruments.domain;

public enum SettlementTypeTO {
    AM,
    PM;
}
