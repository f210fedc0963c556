package com.fenvetro.tos.httpservicegate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Processor is responsible for performing HTTP request processing --- writing the request and reading the response.
 *
 * @param <T> the result of this processor
 * @param <E> the type of exception this processor can throw.
 */
public interface Processor<T, E extends Exception> {

    /**
     * Writes HTTP request parameters and content to an {@link HttpURLConnection}.
     *
     * @param connection an {@link HttpURLConnection}, intended to be used to send an HTTP request to a server
     * @param outputStream an {@link OutputStream} to write the request content to
     * @throws IOException if any I/O error occurred during writing
     */
    void writeRequest(HttpURLConnection connection, OutputStream outputStream) throws IOException;

    /**
     * Reads response content from an {@link HttpURLConnection}.
     *
     * @param connection an {@link HttpURLConnection}, with HTTP response just been sent from the server.
     * @param inputStream an {@link InputStream} to read the response content from
     * @return response content
     * @throws IOException if any I/O error occurred during reading
     * @throws E any other exception needed for error handling
     */
    T readResponse(HttpURLConnection connection, InputStream inputStream) throws IOException, E;
}
