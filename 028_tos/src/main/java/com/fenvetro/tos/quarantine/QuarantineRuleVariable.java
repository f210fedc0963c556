package com.fenvetro.tos.quarantine;

import java.io.Serializable;

/**
 * A named variable of the quarantine rules: a rule expression refers to it as
 * {@code $name} (see {@link QuarantineRule#encodeVariable(String)}), and its definition is the
 * text that stands for it.
 */
public class QuarantineRuleVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Variable name, without the marker. */
    private final String name;

    /** Text the variable stands for. */
    private final String definition;

    public QuarantineRuleVariable(String name, String definition) {
        this.name = name;
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public String getDefinition() {
        return definition;
    }
}
