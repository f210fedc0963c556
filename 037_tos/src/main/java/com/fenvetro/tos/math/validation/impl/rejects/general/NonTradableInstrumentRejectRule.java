/*
 * Rejects a request when any leg's instrument is not in traded status, recording the halted symbol
 * with the issues collector before returning the reject code.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public class NonTradableInstrumentRejectRule implements RejectRule {

    /**
     * Name of the collector node under which the halted-instrument message is recorded.
     */
    public static final String NODE = "NonTradableInstrumentRejectRule";

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {

        // This early return only short-circuits; the loop below would also return OK for no
        // orders.
        if (context.getOrders().isEmpty()) {
            return RejectCode.OK;
        }

        for (OrderData order : context.getOrders()) {
            for (OrderLeg leg : order.getLegs()) {
                if (!leg.getInstrument().isTradedStatus()) {
                    logHaltedInstrument(context, leg.getInstrument().getSymbol());
                    return RejectCode.NON_TRADABLE_INSTRUMENT;
                }
            }
        }

        return RejectCode.OK;
    }


    /**
     * The problem is recorded while the node opened by tryNode is held, and try-with-resources
     * closes that node afterwards.
     */
    private void logHaltedInstrument(OrderValidationContext context, final String symbol) {
        try (IssuesCollector ignored = context.getIssuesCollector().tryNode(NODE)) {
            context.getIssuesCollector().recordProblem(String.format("The instrument %s is halted", symbol));
        }
    }
}
