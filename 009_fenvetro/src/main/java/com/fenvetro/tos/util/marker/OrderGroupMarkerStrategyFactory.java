/*
 * Maps an order group marker code to a new strategy instance, creating a fresh object on every
 * call. Codes must match exactly, including case and inner spaces such as "1 2*OCO", and any other
 * code raises IllegalStateException.
 */
package com.fenvetro.tos.util.marker;

public class OrderGroupMarkerStrategyFactory {
    /**
     * The private constructor leaves only the static factory method for use.
     */
    private OrderGroupMarkerStrategyFactory() {
    }

    /**
     * Provides {@link OrderGroupMarkerStrategy strategy} according to OrderGroupMarkerCode
     *
     * @param ogmCode order group marker's code
     * @return OrderGroupMarkerStrategy proper implementation
     * @throws IllegalStateException in case of non-existing constant
     */
    public static OrderGroupMarkerStrategy createStrategy(String ogmCode) {
        // A switch on a String throws NullPointerException when ogmCode is null, before any case
        // is compared.
        switch (ogmCode) {
            case "SINGLE": return new AloneOGMStrategy();
            case "ALL": return new IndependentOGMStrategy();
            case "1SEQ": return new OtoChainOGMStrategy();
            case "1ALL": return new FirstTriggersAllOGMStrategy();
            case "1OCO": return new FirstTriggersOcoOGMStrategy();
            case "1 2*OCO": return new FirstTriggers2OcoOGMStrategy();
            case "1 3*OCO": return new FirstTriggers3OcoOGMStrategy();
            case "OCO": return new OcoOGMStrategy();
            case "PAIR": return new PairOGMStrategy();
            case "QUEUE": return new QueueOGMStrategy();
            case "OVERFLATTEN": return new OverflattenOGMStrategy();
            default: throw new IllegalStateException("No strategy for '" + ogmCode + "' code");
        }
    }
}
