/*
 * Contract to reset state from an int position or clear it entirely.
 */
package com.fenvetro.tos.thinkscript;

public interface ThinkScriptResetSupport {
    void reset(int from);
    void clear();
}
