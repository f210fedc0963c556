/*
 * Immutable pair of an account code and an adjusted cash amount, with value equality and a
 * comparator that orders receipts by account code.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class CashReceipt implements Serializable {
  private static final long serialVersionUID = -4358652744367750484L;

  /**
   * Comparator.comparing throws NullPointerException when either receipt's account code is null.
   */
  public static final Comparator<CashReceipt> BY_ACCOUNT_CODE = Comparator.comparing(CashReceipt::getAccountCode);

  private final String accountCode;
  private final double adjustedAmount;

  public CashReceipt(String accountCode, double adjustedAmount) {
    this.accountCode = accountCode;
    this.adjustedAmount = adjustedAmount;
  }

  public String getAccountCode() {
    return accountCode;
  }

  public double getAdjustedAmount() {
    return adjustedAmount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CashReceipt that = (CashReceipt) o;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches the
    // boxed Double that Objects.hash uses; a null accountCode on this side throws
    // NullPointerException.
    return Double.compare(that.adjustedAmount, adjustedAmount) == 0 &&
        accountCode.equals(that.accountCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(accountCode, adjustedAmount);
  }

  @Override
  public String toString() {
    return "CashReceipt{" +
        "accountCode='" + accountCode + '\'' +
        ", adjustedAmount=" + adjustedAmount +
        '}';
  }
}
