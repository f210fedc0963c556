/*
 * Builds a composite request for a user's account summaries from two service descriptors, the
 * simple lookup and its NGOMS variant. It passes the caller's parameters on unchanged and gives
 * CompositeRequest a function that merges an additional collection into the existing one through
 * UserAccountSummariesAccumulator.
 */
package com.fenvetro.tos.ui.admin.proxy.usermanagement;

import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.compositerequest.CompositeRequest;
import com.fenvetro.tos.ui.net.compositerequest.accumulate.UserAccountSummariesAccumulator;

import java.util.Collection;

public class FindUserAccountSummariesRequest extends CompositeRequest<Collection<UserAccountSummary>> {

    public FindUserAccountSummariesRequest(ContextDescriptor cd, Object... parameters) {
        super(cd,
            (existing, additional) -> UserAccountSummariesAccumulator.accumulate(existing, additional),
            AccountManagementDescriptor.FIND_ACCOUNT_SUMMARIES_BY_USER_SIMPLE,
            AccountManagementDescriptor.FIND_NGOMS_ACCOUNT_SUMMARIES_BY_USER_SIMPLE,
            parameters);
    }
}
