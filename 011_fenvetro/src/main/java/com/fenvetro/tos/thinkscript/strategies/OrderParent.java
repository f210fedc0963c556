/*
 * Lets an order look up its script's name and the entry orders that the same instruction
 * generated, on a given bar, alongside an exit order.
 */
package com.fenvetro.tos.thinkscript.strategies;

import java.util.List;

public interface OrderParent {
    String takeScriptName();
    List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int barNumber, IExitOrder exitOrder);
}
