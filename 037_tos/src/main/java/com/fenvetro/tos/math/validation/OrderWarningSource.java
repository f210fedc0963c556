/*
 * Exposes the warnings found for an account, together with that account.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.tos.data.Account;

import java.util.Set;

public interface OrderWarningSource {
  Set<OrderWarning> getWarnings();

  Account getAccount();
}
