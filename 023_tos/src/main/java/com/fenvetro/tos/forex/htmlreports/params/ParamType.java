/*
 * Lists the kinds of report parameter that a ReportParamDef can declare.
 */
package com.fenvetro.tos.forex.htmlreports.params;

public enum ParamType {
    SYSTEM,
    DATE,
    VALUE,
    LIST
}
