/*
 * Exposes the execution scanner control service to the invoker. It covers create, read, update and
 * delete calls for rules and variables, last-match and disable calls on a rule, a scanning on/off
 * pair and a title lookup. Each is a BeanMethod added to the singleton INSTANCE, which must exist
 * before the constants run.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.ExecutionScannerVariable;
import com.fenvetro.tos.executionscanner.ExecutionScannerControlService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

/**
 * Execution scanner rules
 */
public class ExecutionScannerControlDescriptor extends BeanDescriptor {
    public static final ExecutionScannerControlDescriptor INSTANCE = new ExecutionScannerControlDescriptor();
    public static final BeanMethod GET_ALL_RULES = INSTANCE.addMethod("getAllRules", new Class[0]);
    /**
     * createRule and createVariable take no arguments, so an empty Class array describes them.
     */
    public static final BeanMethod CREATE_RULE = INSTANCE.addMethod("createRule", new Class[0]);
    public static final BeanMethod UPDATE_RULE = INSTANCE.addMethod("updateRule", new Class[]{ExecutionScannerRule.class});
    public static final BeanMethod DELETE_RULE = INSTANCE.addMethod("deleteRule", new Class[]{int.class});
    /**
     * The signature is int, primitive long, int, String in that order; a boxed Long would be a
     * different Class.
     */
    public static final BeanMethod SET_LAST_MATCH = INSTANCE.addMethod("setLastMatch", new Class[]{int.class, long.class, int.class, String.class});
    /**
     * ExecutionScannerRule.State is a nested type, written in dotted form in the Class literal.
     */
    public static final BeanMethod DISABLE_RULE = INSTANCE.addMethod("disableRule", new Class[]{int.class, ExecutionScannerRule.State.class, String.class});
    /**
     * Named for rule variables but bound to getAllVariables; the string decides which method is
     * meant.
     */
    public static final BeanMethod GET_RULE_VARIABLES = INSTANCE.addMethod("getAllVariables", new Class[0]);
    public static final BeanMethod CREATE_RULE_VARIABLE = INSTANCE.addMethod("createVariable", new Class[0]);
    public static final BeanMethod UPDATE_RULE_VARIABLE = INSTANCE.addMethod("updateVariable", new Class[]{ExecutionScannerVariable.class});
    public static final BeanMethod DELETE_RULE_VARIABLE = INSTANCE.addMethod("deleteVariable", new Class[]{int.class});
    public static final BeanMethod GET_SCANNING_STATE = INSTANCE.addMethod("getScanningState", new Class[0]);
    public static final BeanMethod SET_SCANNING_STATE = INSTANCE.addMethod("setScanningState", new Class[]{boolean.class});
    public static final BeanMethod GET_THINKSTUFF_ACTIVE_TITLES = INSTANCE.addMethod("getThinkStuffActiveTitles", new Class[0]);

    private ExecutionScannerControlDescriptor() {
        // The string repeats the fully qualified name of the class passed after it.
        super(29, "com.fenvetro.tos.executionscanner.ExecutionScannerControlService",
                ExecutionScannerControlService.class);
    }
}
