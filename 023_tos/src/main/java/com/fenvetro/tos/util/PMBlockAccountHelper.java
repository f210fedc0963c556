/*
 * Decides whether an account can join a group: its office code must parse to an integer from 891
 * to 970 inclusive, and the account must use portfolio margining.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.AccountSummary;

public class PMBlockAccountHelper {
  public static final int MIN_OFFICE_CODE = 891;
  public static final int MAX_OFFICE_CODE = 970;

  private PMBlockAccountHelper() {
  }

  public static boolean isValidForGroup(AccountSummary account) {
    return isSupported(account.getOfficeCode()) && account.isPortfolioMargining();
  }

  public static boolean isSupported(String officeCode) {
    int code = convert(officeCode);
    return code >= MIN_OFFICE_CODE && code <= MAX_OFFICE_CODE;
  }

  /**
   * An unparsable code, null included, maps to 0, which is below the range and so never supported.
   */
  private static int convert(String officeCode) {
    try {
      return Integer.parseInt(officeCode);
    } catch (Exception ex) {
      return 0;
    }
  }
}
