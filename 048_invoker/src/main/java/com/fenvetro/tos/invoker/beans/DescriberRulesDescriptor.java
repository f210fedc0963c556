/*
 * Describes DescriberRulesService to the invoker as a singleton with two method handles: getRules
 * with no arguments and setRules taking a List.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.describer.DescriberRulesService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.List;

public class DescriberRulesDescriptor extends BeanDescriptor {
    /**
     * Declared above the method constants because static fields initialise in source order, and
     * those constants call addMethod on INSTANCE.
     */
    public static final DescriberRulesDescriptor INSTANCE = new DescriberRulesDescriptor();
    public static final BeanMethod GET_RULES = INSTANCE.addMethod("getRules", new Class[0]);
    public static final BeanMethod SET_RULES = INSTANCE.addMethod("setRules", new Class[]{List.class});

    private DescriberRulesDescriptor() {
        super(37, "com.fenvetro.tos.describer.DescriberRulesService", DescriberRulesService.class);
    }
}
