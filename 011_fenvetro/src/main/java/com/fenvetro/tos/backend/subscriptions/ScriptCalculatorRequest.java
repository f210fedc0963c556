package com.fenvetro.tos.backend.subscriptions;

import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

/**
 * DTO which contains ThinkScript body, class name and TimeMachine request for which can be resolved script calculator.
 */
public class ScriptCalculatorRequest {

    /**
     * Pairs a script body with the TimeMachine subscription it is calculated for. Both are held as
     * given.
     */
    private final ScriptBody body;
    private final TimeMachineSubscription symbol;

    public ScriptCalculatorRequest(ScriptBody body, TimeMachineSubscription symbol) {
        this.body = body;
        this.symbol = symbol;
    }

    public ScriptBody getBody() {
        return body;
    }

    public TimeMachineSubscription getSymbolPeriod() {
        return symbol;
    }
}
