/*
 * Management bean for the script calculator node. Common information comes from
 * AbstractScriptCalculatorInformation, built from the publisher, gateway and history. The total
 * request count is read from the CalculationNodeHolder.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.backend.scriptcalculator.CalculationNodeHolder;
import com.fenvetro.tos.backend.scriptcalculator.ScriptCalcRequestPublisher;
import com.fenvetro.tos.backend.scriptcalculator.init.ScriptCalcGateway;
import com.fenvetro.tos.backend.scriptcalculator.jmx.AbstractScriptCalculatorInformation;

public class NodeInformation extends AbstractScriptCalculatorInformation implements NodeInformationMBean {
    private final CalculationNodeHolder holder;

    public NodeInformation(ScriptCalcRequestPublisher publisher, ScriptCalcGateway gateway, CalculationNodeHolder holder, QDHistory history) {
        super(publisher, gateway, history);
        this.holder = holder;
    }

    @Override
    public int getTotalAmountOfRequests() {
        // Reads the holder on each call, so the console sees the current count rather than a
        // cached one.
        return holder.getTotalAmountOfRequests();
    }
}
