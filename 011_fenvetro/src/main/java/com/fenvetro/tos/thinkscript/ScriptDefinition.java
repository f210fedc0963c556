/*
 * Holds a script's name, body and complexity type as a mutable, cloneable record.
 */
package com.fenvetro.tos.thinkscript;

/**
 * The Script definition may be considered as script header, i.e. its name
 * and a body.
 */
public class ScriptDefinition implements Cloneable {
    protected String name;
    protected String body;
    private ComplexityType complexity = ComplexityType.UNDEFINED;

    /**
     * Leaves name and body null and complexity UNDEFINED; the setters do not check for null
     * either.
     */
    public ScriptDefinition() {
    }

    public ScriptDefinition(String name, String body) {
        this(name, body, ComplexityType.UNDEFINED);
    }

    /**
     * Name and body must be non-null here, while complexity is stored as given.
     */
    public ScriptDefinition(String name, String body, ComplexityType complexity) {
        if (name == null)
            throw new NullPointerException("name");
        if (body == null)
            throw new NullPointerException("body");
        this.name = name;
        this.body = body;
        this.complexity = complexity;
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

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Example: name "MyAvg" gives "MyAvgStudy".
     */
    public String createClassName() {
        return getName() + "Study";
    }

    public void setComplexityType(ComplexityType complexity) {
        this.complexity = complexity;
    }

    public ComplexityType getComplexity() {
        return complexity;
    }

    @Override
    public ScriptDefinition clone() {
        try {
            return (ScriptDefinition)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ScriptDefinition{name='" + name + "', body='" + body + "', complexity='" + complexity + "'}";
    }
}
