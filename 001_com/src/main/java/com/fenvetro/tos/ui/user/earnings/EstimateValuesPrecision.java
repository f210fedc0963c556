/*
 * Compares estimates at two decimals through round(x*100), so 1.231 and 1.234 count as equal.
 */
package com.fenvetro.tos.ui.user.earnings;

public class EstimateValuesPrecision {
  public static final String FORMAT = "###,###.##";

  public static int compare(final double d1, final double d2) {
    return Long.compare(Math.round(d1 * 100), Math.round(d2 * 100));
  }

  private EstimateValuesPrecision() {
  }
}
