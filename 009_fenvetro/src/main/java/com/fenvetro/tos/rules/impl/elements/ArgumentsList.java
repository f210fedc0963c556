/*
 * Exposes an ordered list of argument values, the form CallableScriptElement.call receives.
 */
package com.fenvetro.tos.rules.impl.elements;

import java.util.List;

public interface ArgumentsList {

    List<Object> getArguments();
}
