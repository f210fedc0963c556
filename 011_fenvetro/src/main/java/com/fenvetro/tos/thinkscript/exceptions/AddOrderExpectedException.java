/*
 * Scripting error with a fixed localized message saying that a strategy must contain addOrder().
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class AddOrderExpectedException extends ScriptingException {

    public AddOrderExpectedException() {
        super(MSG);
    }

    //--- Messages ---

    private static final String MSG = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.AddOrderExpectedException.Msg",
        "Strategy should contain addOrder()");
}
