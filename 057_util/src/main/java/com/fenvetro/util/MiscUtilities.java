package com.fenvetro.util;

/**
 * Process-wide hooks of the utilities.
 */
public class MiscUtilities {

    /**
     * Told of errors that no thread's handler sees; the client installs its error reporting here.
     */
    public static volatile GenericListener<Throwable> extraAction;

    private MiscUtilities() {
    }
}
