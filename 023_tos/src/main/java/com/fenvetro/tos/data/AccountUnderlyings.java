/*
 * Stores a copy of the given underlying names together with an account version and exposes them
 * read-only. Later changes to the caller's list do not affect this object.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.UsedByNGA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@UsedByNGA
public class AccountUnderlyings implements Serializable {
  private static final long serialVersionUID = 3684223211798435482L;
  private final List<String> underlyings;
  private final AccountVersion accountVersion;
  public AccountUnderlyings(List<String> underlyings,
    AccountVersion accountVersion)
  {
    // The copy keeps the caller's list and this object independent.
    this.underlyings = new ArrayList<>(underlyings);
    this.accountVersion = accountVersion;
  }

  public List<String> getUnderlyings() {
    // The view cannot be modified, but it is not copied on each call.
    return Collections.unmodifiableList(underlyings);
  }

  public AccountVersion getAccountVersion() {
    return accountVersion;
  }
}
