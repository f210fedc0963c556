package com.fenvetro.tos.feed.clientmux;

import com.fenvetro.rmi.RMIServiceInterface;

/**
 * List of methods, provided to client mux.
 */
@RMIServiceInterface
public interface ClientMuxControlService {
    /**
     * Returns user data.
     *
     * @return user data.
     */
    ClientMuxUserData getUserData() throws Exception;
}
