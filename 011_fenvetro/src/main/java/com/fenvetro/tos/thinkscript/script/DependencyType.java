/*
 * Declares four dependency kinds, each naming what depends on what.
 */
package com.fenvetro.tos.thinkscript.script;

public enum DependencyType {
    FIELD_ON_FIELD,
    FIELD_ON_FUNCTION,
    FIELD_ON_FIELD_AS_FUNCTION_PARAM,
    FUNCTION_ON_FIELD_AS_FUNCTION_PARAM,
}
