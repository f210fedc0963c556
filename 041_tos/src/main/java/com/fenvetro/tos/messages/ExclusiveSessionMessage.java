/*
 * Notifies that an exclusive session action was invoked. It carries who invoked it and is filed
 * under the exclusive session category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.util.auth.InvokerInfo;

import org.jetbrains.annotations.NotNull;

public class ExclusiveSessionMessage extends MessageBase {
    
    /**
     * The annotation marks this as non-null, but the constructor does not check the argument.
     */
    @NotNull
    private final InvokerInfo invokerInfo;

    public ExclusiveSessionMessage(@NotNull InvokerInfo invokerInfo) {
        this.invokerInfo = invokerInfo;
    }

    @NotNull
    public InvokerInfo getInvokerInfo() {
        return invokerInfo;
    }

    @Override
    public String toString() {
        return "ExclusiveSessionMSG(" + invokerInfo + ")";
    }
    
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.EXCLUSIVE_SESSION;
    }
}
