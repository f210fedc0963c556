/*
 * Pairs a collection of transfers with the account version, historic version and historic day id
 * they were read at. The transfers are copied in the constructor, and more can be appended through
 * addTransfers. No version field changes when transfers are added.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AccountTransfersVersioned implements Serializable {
  /**
   * A shared constant with zero for all three version fields; addTransfers rejects it so that no
   * caller can fill it.
   */
  public static final AccountTransfersVersioned EMPTY = new AccountTransfersVersioned(Collections.emptyList(), 0, 0, 0);
  private static final long serialVersionUID = 599871611126782926L;
  private final Collection<Transfer> transfers;
  private final long accountVersion;
  private final long accountHistoricVersion;
  private final int accountHistoricDayId;

  public AccountTransfersVersioned (Collection<Transfer> transfers, long accountVersion, long accountHistoricVersion, int accountHistoricDayId) {
    // Copies the input, so later changes to the caller's collection do not reach this object.
    this.transfers = new ArrayList<>(transfers);
    this.accountVersion = accountVersion;
    this.accountHistoricVersion = accountHistoricVersion;
    this.accountHistoricDayId = accountHistoricDayId;
  }

  public AccountTransfersVersioned (Collection<Transfer> transfers) {
    // The version is derived as the highest Transfer version, or 0 for an empty collection:
    // versions 3, 7 and 5 give 7. The int maximum widens to long, and both historic fields are set
    // to 0.
    this(transfers, transfers.stream().mapToInt(Transfer::getVersion).max().orElse(0), 0, 0);
  }

  public long getAccountVersion() {
    return accountVersion;
  }

  public long getAccountHistoricVersion() {
    return accountHistoricVersion;
  }

  public int getAccountHistoricDayId() {
    return accountHistoricDayId;
  }

  public Collection<Transfer> getTransfers() {
    // Returns a read-only view over the live list, so it also shows transfers added later through
    // addTransfers.
    return Collections.unmodifiableCollection(transfers);
  }

  /**
   * Adds the given transfers to the collection already held by this object. The shared
   * {@link #EMPTY} instance holds none and throws UnsupportedOperationException.
   */
  public void addTransfers(Collection<Transfer> transfers) {
    if (this == EMPTY)
      throw new UnsupportedOperationException("EMPTY is shared and cannot hold transfers");
    // No deduplication: adding the same transfer twice keeps both copies.
    this.transfers.addAll(transfers);
  }

  @Override
  public String toString() {
    return String.format("AccountTransfersVersioned {version = %d, historicVersion = %d, historicDayId = %d, transfers = %d}",
        accountVersion, accountHistoricVersion, accountHistoricDayId, transfers.size());
  }
}
