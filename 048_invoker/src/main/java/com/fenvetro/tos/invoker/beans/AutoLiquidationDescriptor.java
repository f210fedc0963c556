/*
 * Describes the auto-liquidation rule service through a shared descriptor and three BeanMethod
 * constants: one with no parameters and two that take a rule.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.autoliq.AutoLiquidationService;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRule;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class AutoLiquidationDescriptor extends BeanDescriptor {
    public static final AutoLiquidationDescriptor INSTANCE = new AutoLiquidationDescriptor();

    public static final BeanMethod LIST_RULES = INSTANCE.addMethod("listRules");
    public static final BeanMethod SAVE_RULE = INSTANCE.addMethod("saveRule", AutoLiquidationRule.class);
    public static final BeanMethod DELETE_RULE = INSTANCE.addMethod("deleteRule", AutoLiquidationRule.class);

    /**
     * This constructor is protected, unlike the private constructors of the other descriptors
     * here, so a subclass may call it; INSTANCE is still the one built in this class.
     */
    protected AutoLiquidationDescriptor() {
        super(30, "com.fenvetro.tos.autoliq.AutoLiquidationService", AutoLiquidationService.class);
    }
}
