// Stand-in for the chart engine (com.fenvetro.toschart): the body of a thinkScript.
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.io.Serializable;

/**
 * A script's id-name, its code and its kind. A user script's name here is its id; the name the
 * user sees is kept by the {@link com.fenvetro.toschart.core.thinkscript.ScriptCode} around it.
 */
public class ScriptEssence implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String name;
    private final String body;
    private final ScriptType scriptType;

    public ScriptEssence(String name, String body, ScriptType scriptType) {
        this.name = name;
        this.body = body;
        this.scriptType = scriptType;
    }

    /**
     * A study script.
     */
    public ScriptEssence(String name, String body) {
        this(name, body, ScriptType.STUDY);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public ScriptType getScriptType() {
        return scriptType;
    }

    public ScriptType takeScriptType() {
        return scriptType;
    }

    @Override
    public ScriptEssence clone() {
        try {
            return (ScriptEssence) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
