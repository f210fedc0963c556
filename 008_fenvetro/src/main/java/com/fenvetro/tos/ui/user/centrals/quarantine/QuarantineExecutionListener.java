/*
 * Callback through which an agent hands each batch of changed quarantine executions to its owner.
 */
package com.fenvetro.tos.ui.user.centrals.quarantine;

import com.fenvetro.tos.data.ExecutionData;

import java.util.Collection;

public interface QuarantineExecutionListener {
    void executionsChanged(Collection<ExecutionData> execs);
}
