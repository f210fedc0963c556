/*
 * Creates the ThreadDumpService descriptor with one registered method. Unlike the other
 * descriptors here, it also passes ServiceType.AUXILIARY to the superclass constructor.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.ThreadDumpReport;
import com.fenvetro.tos.dumps.ThreadDumpService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.rmi.ServiceType;

public class ThreadDumpDescriptor extends BeanDescriptor {
    public static final ThreadDumpDescriptor INSTANCE = new ThreadDumpDescriptor();
    /**
     * The constant is named for a report, but it registers the method name saveThreadDump, which
     * takes one ThreadDumpReport.
     */
    public static final BeanMethod SAVE_THREAD_DUMP_REPORT = INSTANCE.addMethod("saveThreadDump", new Class[]{ThreadDumpReport.class});

    protected ThreadDumpDescriptor() {
        super(42, ThreadDumpService.class.getName(), ThreadDumpService.class, ServiceType.AUXILIARY);
    }
}
