/*
 * Immutable transfer detail holding one conversion rate fixed at construction, handed to a Visitor
 * through accept.
 */
package com.fenvetro.tos.data;

public class ConversionTransferData implements TransferCustomData {

    private static final long serialVersionUID = -1527594816112391606L;

    private final double conversionRate;

    public ConversionTransferData(double conversionRate) {
        this.conversionRate = conversionRate;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    /**
     * Double dispatch: calls the visit overload for this type.
     */
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return "ConversionTransferData{" +
                "conversionRate:" + conversionRate +
                '}';
    }
}
