/*
 * Six test kinds: above, below, range, applied, true, false.
 */
package com.fenvetro.tos.data.risks;

public enum ConditionType {

    GREATER_THAN,
    LESS_THAN,
    BETWEEN,
    APPLIED,
    IS_TRUE,
    IS_FALSE
}
