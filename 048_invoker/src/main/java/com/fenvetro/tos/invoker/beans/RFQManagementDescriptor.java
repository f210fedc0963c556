/*
 * Defines one descriptor for the RFQ management service and registers postRFQ, which takes a
 * single String.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.rfq.RFQManagementService;

public class RFQManagementDescriptor extends BeanDescriptor {

    public static final RFQManagementDescriptor INSTANCE = new RFQManagementDescriptor();

    /**
     * Unlike the other descriptors, this constructor is protected, so subclasses and classes in
     * this package can create instances besides INSTANCE.
     */
    protected RFQManagementDescriptor() {
        super(23, "com.fenvetro.tos.rfq.RFQManagementService", RFQManagementService.class);
    }

    public static final BeanMethod POST_RFQ = INSTANCE.addMethod("postRFQ", String.class);

}
