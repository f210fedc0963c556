package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.rules.VariablesContext;

/**
 * One field a notification template can render from execution data.
 */
public interface TemplateField {
    /**
     * @param trade Execution data
     * @return formating trade detail according to certain rules
     */
    String format(MatchingExecution trade);

    /**
     * @param trade Execution data
     * @param context the variable context being used
     * @return formating trade detail according to certain rules
     */
    default String format(MatchingExecution trade, VariablesContext context) {
        // The context is ignored unless an implementation overrides this method.
        return format(trade);
    }

    String getCode();

    String getBrief();
}
