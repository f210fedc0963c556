/*
 * Holds the outcome of one order validation: the account, the reject code, the warnings, the
 * margining data and the issues gathered while validating. The public constructor insists on an
 * account and a reject code. The shared EMPTY_RESULT stub carries neither account nor validation
 * data and reports EMPTY_VALIDATION_RESULT.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.validation.impl.data.ValidationIssue;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class OrderValidationResult implements OrderWarningSource, Serializable {

  private static final long serialVersionUID = -5017611645845629063L;

  /**
   * Shared placeholder whose getAccount() and getValidationData() return null. Callers can tell it
   * apart from a real result by its EMPTY_VALIDATION_RESULT reject code.
   */
  public static final OrderValidationResult EMPTY_RESULT = new OrderValidationResult();

  private final Account account;
  private final Set<OrderWarning> warnings;
  private final ValidationData validationData;
  private final RejectCode rejectCode;
  private final List<ValidationIssue> validationIssues;

  private OrderValidationResult() {
    this.account = null;
    this.warnings = Collections.emptySet();
    this.validationData = null;
    this.rejectCode = RejectCode.EMPTY_VALIDATION_RESULT;
    this.validationIssues = Collections.emptyList();
  }

  /**
   * @param validationData may be null
   * @param rejectCode cannot be null
   */
  public OrderValidationResult(Account account, ValidationData validationData, RejectCode rejectCode,
      Set<OrderWarning> warnings, List<ValidationIssue> issues)
  {
    if (account == null) {
      throw new NullPointerException("account");
    }
    if (rejectCode == null) {
      throw new NullPointerException("rejectCode");
    }
    this.account = account;
    this.validationData = validationData;
    this.rejectCode = rejectCode;
    // An empty warnings set is replaced by the shared empty set. A non-empty one is stored as
    // given, not copied, so getWarnings returns the caller's own set.
    this.warnings = CollectionUtils.isNotEmpty(warnings) ? warnings : Collections.<OrderWarning>emptySet();
    // Wraps the list in a read-only view, so issues must not be null. Later changes made through
    // the caller's list still show through.
    this.validationIssues = Collections.unmodifiableList(issues);
  }

  public RejectCode getRejectCode() {
    return rejectCode;
  }

  @Override
  public Account getAccount() {
    return account;
  }

  @Override
  public Set<OrderWarning> getWarnings() {
    return warnings;
  }

  /**
   * Returns margining validation data (such as BPs, buying power effects) for
   * given orders validated on given account.
   * Result can be null.
   */
  public ValidationData getValidationData() {
    return validationData;
  }

  public List<ValidationIssue> getValidationIssues() {
    return validationIssues;
  }

  @Override
  public String toString() {
    // Prints the reject code, plus the warning count when there are any warnings, e.g.
    // "BP_BELOW_ZERO, warnings: 2".
    return rejectCode + (warnings.isEmpty() ? "" : ", warnings: " + warnings.size());
  }
}
