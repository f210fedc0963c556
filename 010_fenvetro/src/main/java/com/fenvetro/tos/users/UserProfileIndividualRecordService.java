/*
 * Groups remote operations on individual records, user login and status updates, and user
 * profiles, repeating signatures also declared in UserManagementService and UserProfileService so
 * one implementation can serve each interface. It redeclares the saved-orders key and color-group
 * prefix constants with the same values found in UserManagementService and UserPropertiesService.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.UserUniquenessException;
import com.fenvetro.tos.data.IndividualRecord;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface UserProfileIndividualRecordService {

    /**
     * The key for saved orders of this type in the user properties.
     */
    public static final String SAVED_ORDERS_PROP_KEY = "S_OR";

    /**
     * The prefix for color group keys of this type in the user properties.
     */
    public static final String COLOR_GROUP_PREFIX = "COLOR_GROUP_";

    public int registerIndividual(IndividualRecord ir) throws RemoteException;

    public void updateIndividual(IndividualRecord ir) throws RemoteException;

    public void updateIndividuals(Collection<IndividualRecord> individuals) throws RemoteException;

    public Collection<IndividualRecord> getIndividuals() throws RemoteException;

    public IndividualRecord getIndividualRecord(int id) throws RemoteException;

    /**
     * The short overload changes only login and status; the long one also sets type code, support
     * department, segment, order management system, employee id and clearing flag. Both declare
     * UserUniquenessException alongside UserNotFoundException.
     */
    public void updateUser(UserKey userKey, String login, UserStatus status) throws UserNotFoundException, UserUniquenessException, RemoteException;

    public void updateUser(UserKey userKey, String login, UserStatus status, int typeCode, SupportDepartment support,
            UserSegment userSegment, OrderManagementSystem oms,
            String employeeId, boolean clearing) throws UserNotFoundException, UserUniquenessException, RemoteException;

    /**
     * Three getProfile overloads follow: no argument, a numeric user id, or a UserKey; only the
     * UserKey form and getProfiles declare UserNotFoundException.
     */
    public UserProfile getProfile() throws RemoteException;

    public UserProfile getProfile(int userId) throws RemoteException;

    public UserProfile getProfile(UserKey userKey) throws UserNotFoundException, RemoteException;

    public Collection<UserProfile> getProfiles(Collection<UserKey> userKeys) throws UserNotFoundException, RemoteException;

    /**
     * Declares UserUniquenessException but no UserNotFoundException, so a refused update shows up
     * as a uniqueness conflict rather than a missing user.
     */
    public void updateProfile(UserProfile userProfile) throws RemoteException, UserUniquenessException;
}
