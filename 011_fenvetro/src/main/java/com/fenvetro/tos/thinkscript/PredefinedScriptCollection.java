/*
 * Builds one shared ScriptCollection from the predefined studies when the class initializes; the
 * private constructor prevents instances.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

public class PredefinedScriptCollection {
    public static final ScriptCollection PREDEFINED_SCRIPT_COLLECTION = new ScriptCollectionImpl(ScriptUtils.listPreDefinedStudies());

    private PredefinedScriptCollection() {}
}
