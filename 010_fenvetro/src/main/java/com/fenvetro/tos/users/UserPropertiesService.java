package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserVersion;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote interface for user properties. Its constants must keep the same literals as the copies in
 * UserManagementService and UserProfileIndividualRecordService.
 */
@RMIServiceInterface
public interface UserPropertiesService {

    /**
     * The key for saved orders of this type in the user properties.
     */
    public static final String SAVED_ORDERS_PROP_KEY = "S_OR";

    /**
     * The prefix for color group keys of this type in the user properties.
     */
    public static final String COLOR_GROUP_PREFIX = "COLOR_GROUP_";

    /**
     * Gets all user properties as map keys and values.
     *
     * @param userKey An {@link UserKey} object.
     * @return user properties map.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code userKey} is not found in system.
     */
    public Map<String, String> getUserProperties(UserKey userKey) throws RemoteException, UserNotFoundException;

    /**
     * Updates existing user properties.
     *
     * @param key An {@link UserKey} object.
     * @param properties A map of properties as keys and values
     * @return {@link UserVersion} object.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code key} is not found in system.
     */
    public UserVersion updateUserProperties(UserKey key, Map<String, String> properties) throws RemoteException, UserNotFoundException;
}
