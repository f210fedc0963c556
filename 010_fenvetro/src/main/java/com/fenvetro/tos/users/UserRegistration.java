package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.UserUniquenessException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserRecordType;
import com.fenvetro.tos.enums.UserSegment;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Remote service for creating users. The overloads differ in how the password is given, whether a
 * first name, segment, roles or record type is attached, and whether an external system is
 * involved.
 */
@RMIServiceInterface
public interface UserRegistration {
    /**
     * Registers user authenticated through third party authentication system. No registration with external system needed.
     * User does not provide credentials. Domain info is passed to ensure that username/email uniqueness check is performed.
     *
     * @return user ID
     */
    int registerExternalUser(DomainInfo domainInfo, String username, String email) throws RemoteException, UserUniquenessException;

    /**
     * Perform registration in Database for user which is already registered with external system.
     * Registration with external system is not performed.
     */
    int registerExternalUserWithoutExternalRegistration(DomainInfo domainInfo, String username, String email, UserSegment segment) throws RemoteException, UserUniquenessException;

    /**
     * Refresh all users assigned to certain TOS account from external OMS-like system.
     */
    Collection<UserKey> refreshUsersByAssignedAccount(String tosAccountId, boolean assigned) throws RemoteException;

    /**
     * Assigned users and users with assigned roles refresh by assigned account
     */
    boolean refreshUsersByAssignedAccount(String tosAccountId) throws RemoteException;

    /**
     * Declares UserNotFoundException alongside the createIfNotExists flag, so callers must handle
     * both the created and the missing outcome.
     */
    UserKey refreshUser(String username, DomainInfo domainInfo, boolean createIfNotExists) throws UserNotFoundException, RemoteException;

    /**
     * Registers given user with hashed version of the password.
     *
     * @param username  - username
     * @param hashedPwd - hashed version of the real password
     * @param otherInfo - other info
     */
    int register(String username, MaskedString hashedPwd, String otherInfo) throws UserUniquenessException, RemoteException;

    /**
     * Registers given user for guest pass
     *
     * @param username - username
     * @param lang     - user lang
     */
    int registerGuestPassUser(String username, String lang) throws UserUniquenessException, RemoteException;

    /**
     * Same as the three-argument hashed-password overload, with a first name added.
     */
    int register(String username, String firstName, MaskedString hashedPwd, String otherInfo) throws UserUniquenessException, RemoteException;

    /**
     * Adds a UserSegment to the first-name overload.
     */
    int register(String username, String firstName, MaskedString hashedPwd, String otherInfo, UserSegment segment) throws UserUniquenessException, RemoteException;

    /**
     * The password parameter here is named password rather than hashedPwd, and a UserRecordType is
     * passed in place of otherInfo.
     */
    int register(String username, MaskedString password, String email, UserRecordType recordType) throws UserUniquenessException, RemoteException;

    /**
     * Returns nothing and declares no checked exceptions.
     */
    void checkPlatformCanCreateUsers();

    /**
     * Unlike the other register overloads, this returns an AdminUser rather than an int user ID.
     */
    AdminUser register(String username, MaskedString password, String email, String firstName, Collection<IRoleInfo> roles, boolean assignRoleFlag, boolean isSellerUser) throws RemoteException, UserUniquenessException;

    /**
     * Perform registration in Database for schw user which is already registered with external system.
     * Registration with external system is not performed.
     */
    int registerSchwUserWithoutExternalRegistration(DomainInfo domainInfo, String username, String email, UserSegment segment) throws UserUniquenessException;

}
