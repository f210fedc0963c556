/*
 * Callback that CalculatorModel invokes after handled actions and on listener registration.
 */
package com.fenvetro.tos.ui.user.gadgets.calc;

import java.util.EventListener;

public interface CalculatorModelListener extends EventListener {
    void modelStateChanged();
}
