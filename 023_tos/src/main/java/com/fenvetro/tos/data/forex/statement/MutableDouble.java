package com.fenvetro.tos.data.forex.statement;

/**
 * A double amount summed in place, such as the markup collected per currency while a statement is
 * built.
 */
public class MutableDouble {
  private double value;

  public double get() {
    return value;
  }

  public void add(double amount) {
    value += amount;
  }
}
