/*
 * Builds one shared descriptor for TaskManagementService and registers six of its methods as
 * BeanMethod constants that other code can refer to, each by name and parameter types. Static
 * fields initialize in textual order, so INSTANCE is created first and each later constant then
 * calls addMethod on it.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.TicketFilter;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.TicketPriority;
import com.fenvetro.tos.enums.TicketStatus;
import com.fenvetro.tos.enums.TicketType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.tasks.TaskManagementService;

public class TaskManagementDescriptor extends BeanDescriptor {
    /**
     * Must stay above the BeanMethod constants. If it were moved below them, INSTANCE would still
     * be null when they call addMethod.
     */
    public static final TaskManagementDescriptor INSTANCE = new TaskManagementDescriptor();
    public static final BeanMethod GET_ASSIGNED = INSTANCE.addMethod("getAssigned", new Class[0]);
    public static final BeanMethod LOOKUP = INSTANCE.addMethod("lookup", new Class[]{TicketFilter.class, int.class});
    public static final BeanMethod ROUTE = INSTANCE.addMethod("route", new Class[]{long.class, UserKey.class});
    public static final BeanMethod SUBMIT = INSTANCE.addMethod("submit",
        new Class[]{TicketType.class, TicketPriority.class, String.class, UserKey.class});
    public static final BeanMethod ADD_NOTE = INSTANCE.addMethod("addNote", new Class[]{long.class, TicketType.class, String.class});
    public static final BeanMethod UPDATE = INSTANCE.addMethod("update",
        new Class[]{long.class, TicketStatus.class, TicketPriority.class});

    private TaskManagementDescriptor() {
        super(14, TaskManagementService.class.getName(), TaskManagementService.class);
    }
}
