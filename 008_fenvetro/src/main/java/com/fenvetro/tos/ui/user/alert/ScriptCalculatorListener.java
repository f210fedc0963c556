/*
 * Receives a calculated value for one symbol-and-expression string.
 */
package com.fenvetro.tos.ui.user.alert;

public interface ScriptCalculatorListener {

    public void valueUpdated(String symbolAndExpression, double value);

}
