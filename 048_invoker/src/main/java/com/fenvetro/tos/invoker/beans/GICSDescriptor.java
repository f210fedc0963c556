/*
 * Describes the GICS service for the invoker with one getAllIndustry method handle.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.gics.GICSService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class GICSDescriptor extends BeanDescriptor {
    public static final GICSDescriptor INSTANCE = new GICSDescriptor();
    /**
     * Long.class is the boxed type, not long.class, so the described parameter is a Long.
     */
    public static final BeanMethod GET_ALL_INDUSTRY = INSTANCE.addMethod("getAllIndustry", new Class[]{Long.class});

    private GICSDescriptor() {
        super(36, "com.fenvetro.tos.gics.GICSService", GICSService.class);
    }
}
