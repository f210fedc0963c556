package com.fenvetro.tos.httpservicegate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * A provider for an opaque security token to authorize HTTP request.
 */
public interface SecurityTokenProvider {

    /**
     * Get security token for given request parameters.
     *
     * @param requestParameters parameters of HTTP request, for which token is being requested.
     * @return opaque security token
     * @throws IOException if the token cannot be retrieved
     * @throws GeneralSecurityException if a security operation has failed
     */
    String getSecurityToken(Map<String, String> requestParameters) throws IOException, GeneralSecurityException;
}
