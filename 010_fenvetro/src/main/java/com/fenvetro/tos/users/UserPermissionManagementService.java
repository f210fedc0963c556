/*
 * Declares remote operations for reading and changing user permissions, plus two user lookups: a
 * property by numeric user id and a user key by domain, login and external id. The same signatures
 * also appear in UserManagementService.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.props.AbstractProperty;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@RMIServiceInterface
public interface UserPermissionManagementService {

    String getUserProperty(int userId, AbstractProperty propKey);
    /**
     * Declares only UserNotFoundException, not RemoteException, unlike the matching method in
     * UserManagementService.
     */
    UserKey getUserKey(DomainInfo domain, String login, String externalUserId) throws UserNotFoundException;

    // ==================== Permissions management ====================
    public Map<String, String> getUserPermissions(UserKey user) throws RemoteException, UserNotFoundException;

    public Map<Permission, Map<UserKey,Object>> findPermissionOwners(List<Permission> permissions) throws RemoteException, UserNotFoundException;

    /**
     * Takes the same map type that findPermissionOwners returns, each permission mapped to owning
     * user keys and their values, so a lookup result can be edited and passed back.
     */
    public void updatePermissions(Map<Permission, Map<UserKey,Object>> changedPermissions) throws RemoteException, UserNotFoundException;

    public void updateUserPermissions(UserKey userKey, Map<String, String> permissions)
        throws RemoteException, UserNotFoundException;

    public void updateUserRolesAndPermissions(UserKey userKey, Collection<Integer> roleIds, Map<String, String> permissions)
            throws RemoteException, UserNotFoundException;
}
