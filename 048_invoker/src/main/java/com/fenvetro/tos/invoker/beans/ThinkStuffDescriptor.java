/*
 * Creates the single ThinkStuffService descriptor and registers three of its methods as BeanMethod
 * constants. This relies on INSTANCE being initialized before them.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.thinkstuff.ThinkStuffService;

public class ThinkStuffDescriptor extends BeanDescriptor {
    public static final ThinkStuffDescriptor INSTANCE = new ThinkStuffDescriptor();
    public static final BeanMethod SEND_MESSAGE = INSTANCE.addMethod("sendMessage", new Class[]{ThinkStuffMessage.class});
    public static final BeanMethod DELETE_MESSAGE = INSTANCE.addMethod("deleteMessage", new Class[]{long.class});
    /**
     * An empty Class array registers getDayMessages as taking no arguments.
     */
    public static final BeanMethod GET_DAY_MESSAGES = INSTANCE.addMethod("getDayMessages", new Class[0]);

    private ThinkStuffDescriptor() {
        super(26, ThinkStuffService.class.getName(), ThinkStuffService.class);
    }
}
