package com.fenvetro.tos.data;

/**
 * Gives access to an {@link Account}.
 */
public interface AccountPacked {
  /**
   * Implementations choose how the account is stored. Callers should always obtain it through this
   * method.
   */
  Account getAccount();
}
