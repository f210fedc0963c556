package com.fenvetro.tos.ui.net;

/**
 * Encapsulates an interface to execute a request method invocation.
 * <p>
 * Invocation has shared {@link MethodSpec specification} object,
 * {@link #getParams parameters}, and a {@link #getResult result} of its invocation.
 * <p/>
 * <p>The {@code RequestEssence} may be used in a normal flow to send and process a request,
 * or as a simple holder of data.
 */
public interface RequestEssence extends MethodSpec {

    /**
     * Returns a result.
     *
     * @return a result of the request essence invocation.
     */
    <T> T getResult();
}
