/*
 * Common supertype of commands and expressions in a compiled script.
 */
package com.fenvetro.tos.rules.impl.elements;

public interface ScriptElement {
}
