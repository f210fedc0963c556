/*
 * Contract for anything a script can invoke with a list of argument values, returning the call's
 * result.
 */
package com.fenvetro.tos.rules.impl.elements;

public interface CallableScriptElement {

    Object call(ArgumentsList arguments);
}
