/*
 * Empty marker interface with no methods; implementing it only tags a type.
 */
package com.fenvetro.tos.ui.user.pstate;

public interface BalanceTotalEntity {
}
