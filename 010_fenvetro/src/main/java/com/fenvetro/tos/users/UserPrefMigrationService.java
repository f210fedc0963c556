/*
 * Declares one remote operation that copies preferences from one user id to a target user id,
 * taking an includeCBMS flag and a list of domain ids, and returns a string-to-integer map;
 * failures arrive as ApplicationException.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.ApplicationException;

import java.util.List;
import java.util.Map;

@RMIServiceInterface
public interface UserPrefMigrationService {
    public Map<String, Integer> copyUserPreferences(int userId, int targetUserId, boolean includeCBMS, List<String> domainIds)
            throws ApplicationException;
    
}
