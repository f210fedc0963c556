// Stand-in for com.teamdev.jxbrowser.engine.event.EngineCrashed of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.engine.event;

/**
 * The process of an engine has ended unexpectedly. The stand-in runs no separate process, so it
 * never crashes.
 */
public final class EngineCrashed {

    private final int exitCode;

    public EngineCrashed(int exitCode) {
        this.exitCode = exitCode;
    }

    public int exitCode() {
        return exitCode;
    }
}
