/*
 * Records a validation problem under a named node of an issues collector, doing nothing when the
 * collector is null.
 */
package com.fenvetro.tos.math.validation.impl.rejects.dtbp;

import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;

public class DtbpErrorLog {

    private DtbpErrorLog() {
    }

    public static void logValidationProblem(IssuesCollector issuesCollector, String node, String problem) {
        if (issuesCollector != null) {
            // The node scope is closed after recording.
            try (IssuesCollector ignored = issuesCollector.tryNode(node)) {
                issuesCollector.recordProblem(problem);
            }
        }
    }
}
