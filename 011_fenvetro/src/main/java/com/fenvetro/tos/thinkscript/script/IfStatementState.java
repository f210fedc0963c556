package com.fenvetro.tos.thinkscript.script;

/**
 * If-statement extension
 */
public class IfStatementState {
    /**
     * Returns true if we are inside if(...) statement block, where "..." is logically true.
     */
    public boolean isTrueSection() {
        return isTrueSection;
    }

    /**
     * Whether the current section is the true branch; cleared once the false section begins.
     */
    private boolean isTrueSection = true;

    /**
     * One-way switch: nothing here sets the flag back to true, so each instance serves one if
     * statement.
     */
    public void beginFalseSection() {
        isTrueSection = false;
    }
}
