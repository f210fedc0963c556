package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.enums.UserSearchCriterion;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Service providing user management system lookup.
 */
@RMIServiceInterface
public interface UserLookupManagementService {
    /**
     * Search for user with a specific search parameter and search criterion.
     *
     * @param parameter specific search parameter (i.e. username)
     * @param criterion search criterion
     *
     * @return a collection of user records matching given criterion
     */
    Collection<UserRecord> lookupUsers(String parameter, UserSearchCriterion criterion) throws RemoteException;

    /**
     * Unlike the overload above, the request carries the set of user management systems, which
     * always includes TOS. The response also adds the ngOmsEnabled flag.
     */
    LookupUsersResponse lookupUsers(LookupUsersRequest request) throws RemoteException;
}
