/*
 * Describes the audits service for the invoker: one shared descriptor is built on class load, and
 * each BeanMethod constant is obtained from it by method name and parameter classes.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.audit.AuditFilters;
import com.fenvetro.tos.audit.AuditsService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class AuditsDescriptor extends BeanDescriptor {
    public static final AuditsDescriptor INSTANCE = new AuditsDescriptor();

    public static final BeanMethod LOOKUP_AUDITS = INSTANCE.addMethod("lookupAudits", AuditFilters.class);
    public static final BeanMethod LOOKUP_AUDITS_METADATA = INSTANCE.addMethod("lookupAuditsMetadata", AuditFilters.class);
    /**
     * Long.TYPE is the primitive long class, the same object as long.class.
     */
    public static final BeanMethod GET_COUPLED_RECORDS = INSTANCE.addMethod("getCoupledRecords", Long.TYPE);

    private AuditsDescriptor() {
        super(21, "com.fenvetro.tos.audit.AuditsService", AuditsService.class);
    }
}
