/*
 * Checked remote exception that lists the RMI methods disabled on the server; the message joins
 * their names, and getMethodNames returns the same collection reference that was passed in.
 */
package com.fenvetro.tos.api;

import java.rmi.RemoteException;
import java.util.Collection;

public class RmiMethodsSwitchedOffException extends RemoteException {

    private static final long serialVersionUID = -3732335100909922444L;
    private final Collection<String> methodNames;

    public RmiMethodsSwitchedOffException(Collection<String> methodNames) {
        // Names are joined with ", ", so ["a","b"] gives "a, b switched off by server-side
        // configuration".
        super(String.join(", ", methodNames) + " switched off by server-side configuration");
        this.methodNames = methodNames;
    }

    public Collection<String> getMethodNames() {
        return methodNames;
    }
}
