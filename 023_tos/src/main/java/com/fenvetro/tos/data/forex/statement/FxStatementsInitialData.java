/*
 * Holds what an account history needs before it starts. That is the start, end and roll day ids,
 * the server time zone id, the yearly commissions, the balance corrections and the opening
 * per-currency balances. Fields are final, but both lists are kept as passed and not copied, so
 * later changes by the caller show through the getters.
 */
package com.fenvetro.tos.data.forex.statement;

import java.io.Serializable;
import java.util.List;

/**
 * Initial data for forex account history.
 *
 * @see FxStatementBalance
 */
public class FxStatementsInitialData implements Serializable {
  private static final long serialVersionUID = 7464819009782904409L;

  /**
   * No relation between the three day ids is checked, so start may exceed end.
   */
  private final int startDayId;
  private final int endDayId;
  private final int rollDayId;
  private final String serverTimeZoneId;
  private final double commissionsYear;
  private final List<FxBalanceCorrection> corrections;
  private final List<FxStatementBalance> initialBalances;

  public FxStatementsInitialData(int startDayId, int endDayId, int rollDayId, String serverTimeZoneId, double commissionsYear,
                                 List<FxBalanceCorrection> corrections, List<FxStatementBalance> initialBalances) {
    this.startDayId = startDayId;
    this.endDayId = endDayId;
    this.rollDayId = rollDayId;
    this.serverTimeZoneId = serverTimeZoneId;
    this.commissionsYear = commissionsYear;
    this.corrections = corrections;
    this.initialBalances = initialBalances;
  }

  public int getStartDayId() {
    return startDayId;
  }

  public int getEndDayId() {
    return endDayId;
  }

  public int getRollDayId() {
    return rollDayId;
  }

  public String getServerTimeZoneId() {
    return serverTimeZoneId;
  }

  public double getCommissionsYear() {
    return commissionsYear;
  }

  public List<FxBalanceCorrection> getCorrections() {
    return corrections;
  }

  public List<FxStatementBalance> getInitialBalances() {
    return initialBalances;
  }

  /**
   * Prints only the list sizes, not their contents. It throws NullPointerException if either list
   * was passed as null.
   */
  @Override
  public String toString() {
    return "FxStatementsInitialData{" +
        "startDayId=" + startDayId +
        ", endDayId=" + endDayId +
        ", rollDayId=" + rollDayId +
        ", serverTimeZoneId='" + serverTimeZoneId + '\'' +
        ", commissionsYear=" + commissionsYear +
        ", corrections.size=" + corrections.size() +
        ", initialBalances.size=" + initialBalances.size() +
        '}';
  }
}
