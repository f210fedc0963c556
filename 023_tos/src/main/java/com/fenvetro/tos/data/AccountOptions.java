/*
 * Keeps only the OPTION-type instruments from the supplied list, together with the account version
 * they belong to; every other instrument type is dropped when the object is built.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.api.instruments.domain.InstrumentTypeTO;
import com.fenvetro.tos.api.instruments.nga.NgaInstrumentTO;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

@UsedByNGA
public class AccountOptions implements Serializable {
  private static final long serialVersionUID = 1L;
  private final List<NgaInstrumentTO> options;
  private final AccountVersion accountVersion;

  public AccountOptions(List<NgaInstrumentTO> instruments,
    AccountVersion accountVersion)
  {
    // The filter builds a new list, so the caller's list is neither changed nor referenced
    // afterwards; getOptions returns this same list rather than a copy.
    options = instruments.stream().filter(i -> i.getType() == InstrumentTypeTO.OPTION)
      .collect(Collectors.toList());
    this.accountVersion = accountVersion;
  }

  public List<NgaInstrumentTO> getOptions() {
    return options;
  }

  public AccountVersion getAccountVersion() {
    return accountVersion;
  }

  @Override
  public String toString() {
    // Reports only the option count, not the options themselves.
    return "AO{opts=" + options.size() + ", acc=" + accountVersion + "}";
  }
}
