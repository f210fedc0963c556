/*
 * Remote service interface for reading user data: passports by user key, for roles or for the
 * current caller, user profiles linked to an account, and a user's accounts.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.alerts.UserAccounts;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface UserAccountManagementService {

    /**
     * Lookups by UserKey declare UserNotFoundException; the collection and current-passport calls
     * declare only RemoteException.
     */
    UserPassport getUserPassport(UserKey userKey) throws RemoteException, UserNotFoundException;

    Collection<UserPassport> getRolesPassports() throws RemoteException;

    UserPassport getCurrentPassport() throws RemoteException;

    Collection<UserProfile> findUserProfilesByAccount(AccountKey accountKey) throws RemoteException;

    UserAccounts getUserAccounts(UserKey userKey) throws RemoteException, UserNotFoundException;
}
