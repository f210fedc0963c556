/*
 * Direction of an offset in a script: past, prefetch or future.
 */
package com.fenvetro.tos.thinkscript.script;

public enum ScriptOffsetType {
    PAST,
    PREFETCH,
    FUTURE
}
