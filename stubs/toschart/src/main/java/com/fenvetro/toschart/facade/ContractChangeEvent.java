// Stand-in for the chart engine (com.fenvetro.toschart): a roll of a futures root to another
// contract, which charts mark.
package com.fenvetro.toschart.facade;

/**
 * The contract that a futures root changed to and the time it did.
 */
public class ContractChangeEvent {
    private final String contract;
    private final long time;

    public ContractChangeEvent(String contract, long time) {
        this.contract = contract;
        this.time = time;
    }

    @Override
    public String toString() {
        return "ContractChangeEvent{contract='" + contract + "', time=" + time + '}';
    }
}
