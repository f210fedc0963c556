// Stand-in for the chart engine (com.fenvetro.toschart): the body of a thinkScript.
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A script's id-name, its code and its kind. A user script's name here is its id; the name the
 * user sees is kept by the {@link com.fenvetro.toschart.core.thinkscript.ScriptCode} around it.
 */
public class ScriptEssence extends ScriptDefinition implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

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

    /**
     * The code of the kind, as {@link ScriptType#find} takes it.
     */
    public int getScriptType() {
        return scriptType.ordinal();
    }

    public ScriptType takeScriptType() {
        return scriptType;
    }

    /**
     * The name and code live in {@link ScriptDefinition}, which is not serializable, so they are
     * written here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(name);
        out.writeObject(body);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        name = (String) in.readObject();
        body = (String) in.readObject();
    }

    @Override
    public ScriptEssence clone() {
        return (ScriptEssence) super.clone();
    }
}
