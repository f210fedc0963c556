/*
 * Creates one descriptor for the risk management service and registers thirteen of its methods.
 * Each goes through the local add helper, which forwards to INSTANCE.addMethod. Because add
 * dereferences INSTANCE, all the constants depend on it being initialized first.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.arms.RiskManagementService;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.risks.RiskQuery;
import com.fenvetro.tos.data.risks.expiration.ExpirationReportParameters;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;
import java.util.List;

public class RiskManagementDescriptor extends BeanDescriptor {
    /**
     * This has to stay above the constants below. Static initialization runs in textual order, and
     * add would otherwise call addMethod on a null INSTANCE.
     */
    public static final RiskManagementDescriptor INSTANCE = new RiskManagementDescriptor();
    
    private RiskManagementDescriptor() {
        super(12, "com.fenvetro.tos.arms.RiskManagementService", RiskManagementService.class);
    }

    /**
     * A varargs shortcut for INSTANCE.addMethod. When no parameter classes are passed,
     * methodParameters is an empty array, as for GET_PUBLIC_RISK_QUERIES, which registers a
     * zero-argument method.
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }

    public static final BeanMethod EXECUTE_QUERY = add("executeQuery", RiskQuery.class);

    /**
     * boolean.class is the primitive type, distinct from Boolean.class, so the second parameter is
     * registered as a primitive boolean.
     */
    public static final BeanMethod GET_ACCOUNT_RISK_VALUES = add(
        "getAccountRiskValues", AccountKey.class, boolean.class);
    /**
     * The Collection comes before the UserKey. Note that GET_REVIEWED_RISK_RESULTS below lists the
     * same two kinds of parameter in the opposite order.
     */
    public static final BeanMethod REVIEW_CLAIM_ACCOUNTS = add(
        "reviewClaimAccounts", Collection.class, UserKey.class);
    public static final BeanMethod REVIEW_RELEASE_ACCOUNT = add(
        "reviewReleaseAccount", AccountKey.class);
    public static final BeanMethod REVIEW_NOTE_ACCOUNT = add(
        "reviewNoteAccount", AccountKey.class, String.class);
    /**
     * The registered name is the plural reviewDropAccounts, taking a Collection.
     */
    public static final BeanMethod REVIEW_DROP_ACCOUNT = add(
        "reviewDropAccounts", Collection.class);
    public static final BeanMethod GET_REVIEWED_RISK_RESULTS = add(
        "getReviewedRiskResults", UserKey.class, Collection.class);
    public static final BeanMethod GET_CLAIMABLES = add(
        "getClaimables", List.class);

    public static final BeanMethod GET_PUBLIC_RISK_QUERIES = add(
        "getPublicRiskQueries");
    public static final BeanMethod REMOVE_PUBLIC_RISK_QUERY = add(
        "removePublicRiskQuery", RiskQuery.class);
    public static final BeanMethod SAVE_PUBLIC_RISK_QUERY = add(
        "savePublicRiskQuery", RiskQuery.class);

    public static final BeanMethod GET_EXPIRATION_RISK_REPORT = add(
        "getExpirationRiskReport", ExpirationReportParameters.class);

    /**
     * This takes only a primitive int, unlike EXECUTE_QUERY, which takes a RiskQuery.
     */
    public static final BeanMethod EXECUTE_QUERY_FOR_FUTURES_MARGIN = add(
        "executeQueryForFuturesMargin", int.class);
}
