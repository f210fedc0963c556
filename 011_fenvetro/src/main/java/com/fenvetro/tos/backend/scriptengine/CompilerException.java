/*
 * Unchecked exception, with no fields, declared as the compile failure type.
 */
package com.fenvetro.tos.backend.scriptengine;

public class CompilerException extends RuntimeException {
}
