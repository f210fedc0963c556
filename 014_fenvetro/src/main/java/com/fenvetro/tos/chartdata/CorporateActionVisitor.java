/*
 * Double dispatch target: each subclass's accept calls its matching visit overload.
 */
package com.fenvetro.tos.chartdata;

public interface CorporateActionVisitor {
    void visit(DividendData action);
    void visit(SplitData action);
    void visit(EarningsData action);
    void visit(ConferenceCallData action);
}
