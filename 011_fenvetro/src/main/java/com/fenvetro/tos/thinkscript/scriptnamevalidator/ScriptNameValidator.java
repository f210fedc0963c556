package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import java.util.Collection;

/**
 * Checks a name for a user script.
 */
public interface ScriptNameValidator {
    /**
     * Returns every error of the name, the most basic first; empty when the name may be used.
     */
    Collection<ScriptNameError> validate(String name, int maxLength);
}
