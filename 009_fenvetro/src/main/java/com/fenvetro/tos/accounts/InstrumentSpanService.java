package com.fenvetro.tos.accounts;

import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.span.SpanOverride;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.AccountListDelta;
import com.fenvetro.tos.data.InvalidStructureException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This interface is intended for updating SPAN instrument parameters.
 */
@RMIServiceInterface
public interface InstrumentSpanService {
    /**
     * Deleted account lists come as a plain collection of AccountList here, not as an
     * AccountListDelta as in updateSPANOverrides. This method does not declare
     * InvalidStructureException.
     */
    void updateNgOmsSPANOverrides(Collection<Integer> deletedOverrideIds,
                                  Collection<SpanOverride> addedOrUpdated,
                                  Collection<AccountList> deleted

    ) throws RemoteException, AccountNotFoundException;

    /**
     * Declares no checked exceptions. The deprecated getSPANParameters(long) takes the same
     * argument but declares RemoteException.
     */
    TOSSpanParameters getNgOmsSPANParameters(long modificationTime);

    /**
     * Updates SPAN parameters.
     * @param parameters SPAN parameters
     * @param context information about this update
     * @throws RemoteException in case of RMI error
     */
    void updateSPANParameters(SpanParameters parameters,
                              Map<String, String> context) throws RemoteException;

        /**
         * Updates SPAN overrides.
         * @param deletedOverrideIds ids of overrides to delete
         * @param addedOrUpdated collection of {@code SpanOverride SPAN Overrides} to add or update
         * @param deleted delta of account lists
         * @throws RemoteException
         * @throws InvalidStructureException
         * @throws AccountNotFoundException
         */
        void updateSPANOverrides(Collection<Integer> deletedOverrideIds,
                            Collection<SpanOverride> addedOrUpdated,
                            AccountListDelta deleted

    ) throws RemoteException, InvalidStructureException, AccountNotFoundException;

    /**
     * Returns {@code TOSSpanParameters TOS SPAN parameters}.
     * @return {@code TOSSpanParameters TOS SPAN parameters}
     * @throws RemoteException
     */
    TOSSpanParameters getSPANParameters() throws RemoteException;

    /**
     * Returns {@code TOSSpanParameters TOS SPAN parameters}.
     * @param modificationTime modification time
     * @return {@code TOSSpanParameters TOS SPAN parameters}
     * @throws RemoteException
     */
    @Deprecated
    TOSSpanParameters getSPANParameters(long modificationTime) throws RemoteException;

    /**
     * Returns a collection of all SPAN overrides.
     * @return a collection of all SPAN overrides.
     * @throws RemoteException
     */
    List<SpanOverride> getSPANOverrides() throws RemoteException;

    /**
     * Takes the same arguments as updateSPANOverrides, but declares no RemoteException. Callers
     * get only the structure and account failures as checked exceptions.
     */
    void updateSPANOverridesTda(
                             Collection<Integer> deletedOverrideIds,
                             Collection<SpanOverride> addedOrUpdated,
                             AccountListDelta delete)
            throws InvalidStructureException, AccountNotFoundException;

    /**
     * Same argument and return type as the deprecated getSPANParameters(long), but with no checked
     * exceptions declared.
     */
    TOSSpanParameters getTOSSpanParameters(long modificationTime);
}
