/*
 * Enum of three constants: balance instruments, order instruments and margin profiles.
 */
package com.fenvetro.tos.data.dependency.management;

public enum DetachableAssociation {
  BALANCE_INSTRUMENTS,
  ORDER_INSTRUMENTS,
  MARGIN_PROFILES;
}
