package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.forex.statement.FxStatementsInitialData;

import java.rmi.RemoteException;

/**
 * Service method for retrieving forex statements data
 */
@RMIServiceInterface
public interface FxStatementsService {
    /**
     * Retrieves forex statements data (that only contain lists of forex UnderlyingTotals objects)
     * for a particular account.
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @return forex statements data
     * @throws RemoteException on connection error
     * @throws AccountNotFoundException if an invalid accountId is provided
     */
    FxStatementsInitialData getFxStatementsInitialData(AccountVersion accountIdentity, int from, int to) throws RemoteException, AccountNotFoundException;
    /**
     * Same range parameters and checked exceptions as getFxStatementsInitialData, under the
     * NgOms-specific name.
     */
    FxStatementsInitialData getNgOmsFxStatementsInitialData(AccountVersion account, int from, int to)
        throws RemoteException, AccountNotFoundException;
}
