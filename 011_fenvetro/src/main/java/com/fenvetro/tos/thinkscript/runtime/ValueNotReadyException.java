/*
 * Script exception with a fixed message, used to signal that a value cannot be read yet.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.exceptions.TSException;

public class ValueNotReadyException extends TSException {

    private static final long serialVersionUID = 6100341715594847697L;

    public ValueNotReadyException() {
        super("Value not ready");
    }
}
