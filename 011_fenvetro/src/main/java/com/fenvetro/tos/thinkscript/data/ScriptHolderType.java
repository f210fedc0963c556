/*
 * Selects which map, plots or defs, a holder lookup uses.
 */
package com.fenvetro.tos.thinkscript.data;

public enum ScriptHolderType {
    PLOT,
    DEF
}
