/*
 * Immutable value holding a script's type, source text and class name, with equality and hashing
 * over all three so that equal contents compare and hash alike.
 */
package com.fenvetro.tos.backend.subscriptions;

public class ScriptBody {

    private final ScriptType type;
    private final String scriptBody;
    private final String className;

    public ScriptBody(ScriptType type, String scriptBody, String className) {
        this.type = type;
        this.scriptBody = scriptBody;
        this.className = className;
    }

    public ScriptType getType() {
        return type;
    }

    public String getScriptBody() {
        return scriptBody;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return "ScriptBody{" +
                "type=" + type +
                ", scriptBody='" + scriptBody + '\'' +
                ", className='" + className + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScriptBody that = (ScriptBody) o;

        // equals and hashCode dereference every field, so className, scriptBody and type must all
        // be non-null.
        if (!className.equals(that.className)) return false;
        if (!scriptBody.equals(that.scriptBody)) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the 31-multiplier pattern, so
        // equal objects get equal hashes.
        int result = type.hashCode();
        result = 31 * result + scriptBody.hashCode();
        result = 31 * result + className.hashCode();
        return result;
    }
}
