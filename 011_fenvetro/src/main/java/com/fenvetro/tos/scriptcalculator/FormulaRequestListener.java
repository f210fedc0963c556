/*
 * Callback that receives either a resolved formula or a bare failure notice.
 */
package com.fenvetro.tos.scriptcalculator;

public interface FormulaRequestListener {

    void onResolve(ResolvedFormula formula);

    void onFailed();

}
