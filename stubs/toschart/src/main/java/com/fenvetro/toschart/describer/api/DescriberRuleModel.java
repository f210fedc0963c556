// Stand-in for the chart engine (com.fenvetro.toschart): one rule of the chart describer, which
// the server stores for the user.
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * A describer rule as it travels to and from the server: its name, the thinkScript condition on a
 * chart's bars under which it applies, and the text that then describes the chart.
 */
public class DescriberRuleModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String condition;
    private final String text;

    public DescriberRuleModel(String name, String condition, String text) {
        this.name = name;
        this.condition = condition;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    /**
     * A thinkScript expression that is true at the last bar when the rule applies.
     */
    public String getCondition() {
        return condition;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DescriberRuleModel that = (DescriberRuleModel) o;
        return Objects.equals(name, that.name) && Objects.equals(condition, that.condition) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, condition, text);
    }

    @Override
    public String toString() {
        return "DescriberRuleModel{name='" + name + "', condition='" + condition + "'}";
    }
}
