/*
 * Declares remote lookups of user profiles with no argument, by numeric id, by UserKey, or for a
 * batch of keys; UserManagementService extends this interface.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface UserProfileService {

    public UserProfile getProfile() throws RemoteException;

    public UserProfile getProfile(int userId) throws RemoteException;

    public UserProfile getProfile(UserKey userKey) throws UserNotFoundException, RemoteException;

    /**
     * Takes a numeric id like getProfile(int) but is a separate method, absent from
     * UserProfileIndividualRecordService.
     */
    public UserProfile getBasicProfile(int userId) throws RemoteException;

    public Collection<UserProfile> getProfiles(Collection<UserKey> userKeys) throws UserNotFoundException, RemoteException;
}
