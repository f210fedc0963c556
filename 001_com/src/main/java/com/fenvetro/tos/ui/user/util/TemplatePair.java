/*
 * Pairs a call-based order and a put-based order with their anchor instruments, and orders pairs
 * by the average strike of their option legs. The average is computed once, from whichever order
 * is set first.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;

public class TemplatePair implements Comparable<TemplatePair> {

    private Instrument call_anchor;
    private OrderData call_order;
    private Instrument put_anchor;
    private OrderData put_order;
    /**
     * NaN means not computed yet; compareTo uses Double.compare, which sorts NaN after every
     * number.
     */
    private double average_strike = Double.NaN;


    public Instrument getCallAnchor() {
        return call_anchor;
    }

    public void setCallAnchor(Instrument anchor) {
        this.call_anchor = anchor;
    }

    public Instrument getPutAnchor() {
        return put_anchor;
    }

    public void setPutAnchor(Instrument anchor) {
        this.put_anchor = anchor;
    }

    public OrderData getCallOrder() {
        return call_order;
    }

    public void setCallOrder(OrderData call_order) {
        this.call_order = call_order;
        calculateAverage(call_order);
    }

    public OrderData getPutOrder() {
        return put_order;
    }

    public void setPutOrder(OrderData put_order) {
        this.put_order = put_order;
        calculateAverage(put_order);
    }

    public double getAverageStrike() {
        return average_strike;
    }

    private void calculateAverage(OrderData call_order) {
        // Once the average is computed, later orders do not change it.
        if (!Double.isNaN(average_strike)) return;

        average_strike = 0;
        int count = 0;
        for(int i = 0; i < call_order.getLegsCount(); i++) {
            if (call_order.getLeg(i).getInstrument().isOption()) {
                average_strike += call_order.getLeg(i).getInstrument().getStrike();
                count++;
            }
        }
        // Example: option legs at 100 and 110 give 105. With no option legs this is 0/0, which is
        // NaN, so the next order set computes it again.
        average_strike /= count;
    }

    @Override
    public int compareTo(TemplatePair another) {
        return Double.compare(average_strike, another.average_strike);
    }
}
