package com.fenvetro.tos.thinkscript.script;

/**
 * Type of string in the script
 */
public enum StringType {
    /**
     * Constants have no explicit codes. Ordinals follow declaration order.
     */
    STRING,
    ENUM,
    SYMBOL
}
