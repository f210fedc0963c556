/*
 * Wraps source code in script definitions named from a shared static counter, so each call gets a
 * fresh name.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.ScriptDefinition;

public class RuntimeUtils {
    public static final String TEMP_CLASS = "tempStudy";

    public static int classCounter = 0;

    private RuntimeUtils() {
    }

    public static String getNextStudyName() {
        // Post-increment uses the current value before bumping it, so the first name is
        // tempStudy0.
        return TEMP_CLASS + (classCounter++);
    }

    public static ScriptDefinition createScriptDefinition(String sourceCode) {
        return new ScriptDefinition(getNextStudyName(), sourceCode);
    }

}
