/*
 * getAccount returns exactly the reference given to the constructor, null included; nothing is
 * packed or unpacked on the way.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * An implementation just holding {@link Account}.
 */
public class AccountUncompressed implements AccountPacked, Serializable {
  private static final long serialVersionUID = 6821618422305037014L;
  private final Account account;
  public AccountUncompressed(Account account) {
    this.account = account;
  }

  @Override
  public Account getAccount() {
    return account;
  }
}
