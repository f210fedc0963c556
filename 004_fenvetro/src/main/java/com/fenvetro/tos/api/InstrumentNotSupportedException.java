/*
 * Exception for an instrument type that is not supported. One constructor builds its message from
 * the type and the other takes a message as given.
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.enums.InstrumentType;

public class InstrumentNotSupportedException extends ApplicationException {

    private static final long serialVersionUID = -967426720171095852L;

    public InstrumentNotSupportedException(InstrumentType instrumentType) {
        super("Security type '" + instrumentType + "' is  not supported");
    }

    public InstrumentNotSupportedException(String msg) {
        super(msg);
    }

}
