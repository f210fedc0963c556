/*
 * Declares, as a remote service interface, one call that replicates an account from a
 * ReplicateAccountRequest and returns an AccountIdentity.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.AccountUniquenessException;
import com.fenvetro.tos.data.AccountIdentity;

import java.rmi.RemoteException;

@RMIServiceInterface
public interface ReplicateAccountService {
    public AccountIdentity replicateAccount(ReplicateAccountRequest accountRequest)
        throws RemoteException, AccountNotFoundException, AccountUniquenessException;
}
