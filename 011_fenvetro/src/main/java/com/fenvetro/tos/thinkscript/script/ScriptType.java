/*
 * Enumerable script kinds with fixed codes 0, 1 and 2; find maps a code back to its constant.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.enumerable.Enumerable;

public class ScriptType extends Enumerable<ScriptType> {
    public static ScriptType STUDY = new ScriptType("STUDY", 0);
    public static ScriptType STRATEGY = new ScriptType("STRATEGY", 1);
    public static ScriptType BOTH = new ScriptType("BOTH", 2);

    public ScriptType(String name, int code) {
        super(code, name);
    }

    /**
     * Looks the code up among ScriptType's Enumerable values.
     */
    public static ScriptType find(int code) {
        return findByCode(ScriptType.class, code);
    }
}
