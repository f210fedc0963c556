/*
 * Remote risk service contract, marked for RMI under the RISK service type, so every method
 * declares RemoteException and callers must handle transport failures. Through
 * WithClusterServiceName it also reports a cluster service name. Queries go in as RiskQuery
 * objects and come back as RisksResult lists of AccountRiskResult. The review methods act on
 * AccountKey values and UserKey users. The public query methods list, save and remove shared
 * RiskQuery definitions.
 */
package com.fenvetro.tos.arms;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.WithClusterServiceName;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.AccountRisksReviewerMismatchException;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.api.RiskQueryException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.risks.AccountRiskResult;
import com.fenvetro.tos.data.risks.ClaimableAccount;
import com.fenvetro.tos.data.risks.RiskQuery;
import com.fenvetro.tos.data.risks.RisksResult;
import com.fenvetro.tos.data.risks.UpdateRiskInfo;
import com.fenvetro.tos.data.risks.expiration.ExpirationReportParameters;
import com.fenvetro.tos.data.risks.expiration.ExpirationRiskReport;
import com.fenvetro.tos.rmi.RMIServiceType;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

@RMIServiceType(RMIServiceType.Type.RISK)
@RMIServiceInterface
public interface RiskManagementService extends WithClusterServiceName {
        /**
         * Both query methods return a RisksResult: a copied list of AccountRiskResult with a
         * complete flag. The futures-margin variant takes a bare account id instead of a
         * RiskQuery.
         */
        RisksResult executeQuery(RiskQuery query) throws RemoteException, InstrumentNotFoundException, RiskQueryException;
        RisksResult executeQueryForFuturesMargin(int accountId) throws RemoteException, InstrumentNotFoundException, RiskQueryException;

        /**
         * The result pairs RiskValues with a ClaimableAccount, and an unknown account is reported
         * through the declared AccountNotFoundException.
         */
        AccountRiskResult getAccountRiskValues(AccountKey accountKey, boolean withClaimable) throws RemoteException, AccountNotFoundException;

        /**
         * Takes several keys at once and returns AccountKey values; an unknown user or account
         * ends the call with the declared exceptions.
         */
        Collection<AccountKey> reviewClaimAccounts(Collection<AccountKey> accountKeys, UserKey user) throws RemoteException, AccountNotFoundException, UserNotFoundException;
        /**
         * reviewReleaseAccount, reviewDropAccounts and reviewNoteAccount all declare
         * AccountRisksReviewerMismatchException; reviewClaimAccounts does not, and declares
         * UserNotFoundException instead.
         */
        void reviewReleaseAccount(AccountKey accountKey) throws RemoteException, AccountNotFoundException, AccountRisksReviewerMismatchException;
        void reviewDropAccounts(Collection<AccountKey> accountKeys) throws AccountNotFoundException, AccountRisksReviewerMismatchException, RemoteException;

        void reviewNoteAccount(AccountKey accountKey, String note) throws RemoteException, AccountNotFoundException, AccountRisksReviewerMismatchException;

        List<AccountRiskResult> getAllAccountsReviewedByUser(UserKey user) throws RemoteException, UserNotFoundException;

        List<ClaimableAccount> getClaimables(List<AccountKey> accountKeys) throws RemoteException, AccountNotFoundException;

        void resetAccountRisksReviewersCache() throws RemoteException;

        UpdateRiskInfo getReviewedRiskResults(UserKey user, Collection<RiskQuery> canBeCorrupted) throws RemoteException, UserNotFoundException, InstrumentNotFoundException;

        /**
         * Of the three shared-query methods only savePublicRiskQuery declares RiskQueryException,
         * the error that RiskQuery.check raises for a bad name, a NONE type or an unsortable
         * orderBy.
         */
        List<RiskQuery> getPublicRiskQueries() throws RemoteException;
        void removePublicRiskQuery(RiskQuery query) throws RemoteException;
        void savePublicRiskQuery(RiskQuery query) throws RemoteException, RiskQueryException;

        ExpirationRiskReport getExpirationRiskReport(ExpirationReportParameters parameters) throws RemoteException, UserNotFoundException;
}
