/*
 * Converts a service response's text into a stream descriptor or throws StreamUpdateException.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public interface TVStreamServiceResponseHandler {
    TVStreamDescriptor handleResponse(String responseText) throws StreamUpdateException;
}
