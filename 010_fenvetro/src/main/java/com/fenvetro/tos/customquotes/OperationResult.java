/*
 * Result of a custom quote save: whether it succeeded, plus the version the server holds. A client
 * whose version did not match can read the server's current version from it. It cannot be changed
 * once built.
 */
package com.fenvetro.tos.customquotes;

import java.io.Serializable;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 2533587076324556737L;

    private final boolean successful;
    private final int curVersion;
    
    public OperationResult(boolean successful, int curVersion) {
        this.successful = successful;
        this.curVersion = curVersion;
    }
    
    public boolean isSuccessful() {
        return successful;
    }
    
    /**
     * Returns the current version on the server.
     * @return version number
     */
    public int getCurrentVersion() {
        return curVersion;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
            "successful=" + successful +
            ", curVersion=" + curVersion +
            '}';
    }
}
