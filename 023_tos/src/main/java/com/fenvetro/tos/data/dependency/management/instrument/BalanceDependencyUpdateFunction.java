/*
 * A Function from Balance to Balance that also reports a description string.
 */
package com.fenvetro.tos.data.dependency.management.instrument;

import com.fenvetro.tos.data.Balance;

import java.util.function.Function;

public interface BalanceDependencyUpdateFunction extends Function<Balance, Balance> {

  String getDescription();

}
