/*
 * Supplies an indexed list of named fee amounts for display.
 */
package com.fenvetro.tos.ui.user.accntstmt;

public interface FeesBreakdownProvider {

    public int getFeeItemCount();

    public String getFeeItemName(int index);

    public double getFeeItemValue(int index);

}
