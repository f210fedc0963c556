/*
 * Scripting error that passes its caller's message to ScriptingException unchanged.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidBranchingAssignmentException extends ScriptingException {
    public InvalidBranchingAssignmentException(String message) {
        super(message);
    }
}
