/*
 * Lists the kinds of statement entries and the groups of them. Each kind has a short code,
 * rollover and settlement flags, a cleanup flag and the set of transfer types it covers. Several
 * constants share a code, such as ROLL or LIQ, and differ only in flags or sets. Group constants
 * like ALL_ROLLOVER are matched against single kinds through contains().
 */
package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.enums.TransferType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines all types of statement transactions and transactions groups.
 */
public enum FxStatementType {

  BALANCE("BAL", false, false),
  ROLL_CLOSE_OPEN("ROLL", true, false, TransferType.ROLL_CLOSE, TransferType.ROLL_OPEN),
  ROLL_CLOSE_OPEN_PLR("ROLL", true, false, TransferType.ROLL_CLOSE, TransferType.ROLL_OPEN, TransferType.PL_REALIZATION),
  CONVERSION_PLR("ROLL", true, false, TransferType.CONVERSION, TransferType.PL_REALIZATION),
  ROLL_PLR("ROLL", true, false, TransferType.PL_REALIZATION),
  SETTLEMENT_PLR("SETL", false, true, TransferType.PL_REALIZATION),
  ALL_ROLLOVER("ROLL", true, false, TransferType.ROLL_CLOSE, TransferType.ROLL_OPEN, TransferType.CONVERSION, TransferType.PL_REALIZATION),
  ALL_SETTLEMENT("SETL", false, true, TransferType.CONVERSION, TransferType.PL_REALIZATION),
  ROLL_CLOSE("RCL", true, false, TransferType.ROLL_CLOSE),
  ROLL_OPEN("ROP", true, false, TransferType.ROLL_OPEN),
  PL_REALIZATION("PLR", false, false, TransferType.PL_REALIZATION),
  /**
   * The four-argument form marks this as the cleanup variant of PL_REALIZATION. contains() keeps
   * the two apart.
   */
  PL_REALIZATION_CLEANUP("PLR", false, false, true, TransferType.PL_REALIZATION),
  CONVERSION("CNV", false, false, TransferType.CONVERSION),
  CONVERSION_CLEANUP("CNV", false, false, true, TransferType.CONVERSION),
  WITHDRAWAL("WDR", false, false, TransferType.WITHDRAWAL),
  FUNDING("FND", false, false, TransferType.FUNDING),
  TRADE("TRD", false, false, TransferType.TRADE),
  /**
   * CLOSE has the same transfer type and flags as TRADE, so contains() treats them alike.
   */
  CLOSE("CLS", false, false, TransferType.TRADE),
  LIQUIDATION_PLR("LIQ", false, false, true, TransferType.LIQUIDATION, TransferType.PL_REALIZATION),
  LIQUIDATION_CONVERSION_PLR("LIQ", false, false, true, TransferType.LIQUIDATION, TransferType.CONVERSION, TransferType.PL_REALIZATION),
  LIQUIDATION("LIQ", false, false, true, TransferType.LIQUIDATION),
  /**
   * UNREALIZED_LIQUIDATION has the same flags and set as LIQUIDATION, so contains() cannot
   * distinguish them.
   */
  UNREALIZED_LIQUIDATION("LIQ", false, false, true, TransferType.LIQUIDATION),
  DIVIDEND_OR_INTEREST("DOI", false, false, false, TransferType.DIVIDEND_OR_INTEREST),
  CONVERSION_FEE("FEE", false, false, false, TransferType.SYSTEM_FEE);

  private final String name;
  private final boolean rolloverType;
  private final boolean settlementType;
  private final boolean accountCleanup;
  private final TransferType mainType;
  private final Set<TransferType> types;

  /**
   * Delegates with accountCleanup false.
   */
  FxStatementType(String name, boolean rolloverType, boolean settlementType, TransferType... types) {
    this(name, rolloverType, settlementType, false, types);
  }

  FxStatementType(String name, boolean rolloverType, boolean settlementType, boolean accountCleanup,
      TransferType... types) {
    this.name = name;
    this.rolloverType = rolloverType;
    this.settlementType = settlementType;
    // The first listed transfer type becomes the main type, so order matters: LIQUIDATION_PLR has
    // main type LIQUIDATION. BALANCE lists none, so its main type is null and its set is empty.
    this.mainType = types.length > 0 ? types[0] : null;
    this.accountCleanup = accountCleanup;
    // Duplicates collapse, and the set cannot be changed after construction.
    this.types = Collections.unmodifiableSet(new HashSet<TransferType>(Arrays.asList(types)));
  }

  public TransferType getTransferType() {
    return mainType;
  }

  public String getName() {
    return name;
  }

  public boolean isRolloverType() {
    return rolloverType;
  }

  public boolean isSettlementType() {
    return settlementType;
  }

  /**
   * True when the argument's main type is in this set and both cleanup flags are equal. For
   * example, ALL_ROLLOVER.contains(ROLL_CLOSE) is true, but
   * ALL_ROLLOVER.contains(PL_REALIZATION_CLEANUP) is false because the cleanup flags differ. For
   * BALANCE the main type is null, which no set holds, so the result is false.
   */
  public boolean contains(FxStatementType type) {
    return types.contains(type.getTransferType()) && accountCleanup == type.accountCleanup;
  }
}
