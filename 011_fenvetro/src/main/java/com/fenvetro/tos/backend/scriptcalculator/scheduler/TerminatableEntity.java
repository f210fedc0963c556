/*
 * A string-keyed item that can be terminated at a time and report whether it is closed.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

public interface TerminatableEntity {

    String getKey();

    void terminate(long terminationTime);

    boolean isClosed();

}
