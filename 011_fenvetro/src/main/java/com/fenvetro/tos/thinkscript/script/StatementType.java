/*
 * Classifies a script statement: empty, simple, invalid or virtual.
 */
package com.fenvetro.tos.thinkscript.script;

public enum StatementType {
    EMPTY,
    SIMPLE,
    INVALID,
    VIRTUAL
}
