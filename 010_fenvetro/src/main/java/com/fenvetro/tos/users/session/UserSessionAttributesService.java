package com.fenvetro.tos.users.session;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.enums.UserLanguage;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Optional;

@RMIServiceInterface
public interface UserSessionAttributesService {

    UserLanguage DEFAULT_LANGUAGE = UserLanguage.DEFAULT_LANGUAGE;

    void updateSessionAttributes(UpdateSessionAttributesRequest request) throws RemoteException;

    Map<SessionAttribute, String> getSessionAttributes(String sessionId) throws RemoteException;

    /**
     * @return language stored in the session attributes. If there are no attributes or no parsable language,
     * this method returns {@link #DEFAULT_LANGUAGE} defined in this interface
     */
    default UserLanguage getSessionLanguage(String sessionId) throws RemoteException {
        // A null map, a missing LANGUAGE entry or an unparsable value all fall back to
        // DEFAULT_LANGUAGE. A RemoteException from the lookup still propagates.
        return  Optional.ofNullable(getSessionAttributes(sessionId))
                .map(attrs -> attrs.get(SessionAttribute.LANGUAGE))
                .flatMap(UserLanguage::parseString)
                .orElse(DEFAULT_LANGUAGE);
    }
}
