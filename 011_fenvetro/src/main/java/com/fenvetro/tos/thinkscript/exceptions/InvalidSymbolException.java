/*
 * Extends ThinkScriptArgumentException and forwards the given message to it.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidSymbolException extends ThinkScriptArgumentException {
    public InvalidSymbolException(String s) {
        super(s);
    }
}
