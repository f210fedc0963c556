/*
 * Applies a service response to the Schwab stream: the response text becomes the URL of the shared
 * SchwabTVStream instance when the configured name matches, and null is returned otherwise.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public class SchwabTvResponseHandler implements TVStreamServiceResponseHandler {

    private String streamName;

    public SchwabTvResponseHandler(String streamName) {
        this.streamName = streamName;
    }

    public TVStreamDescriptor handleResponse(String response) throws StreamUpdateException {
        TVStreamDescriptor streamDescriptor = SchwabTVStream.getStream(streamName);
        // The URL is set on the shared singleton, so every holder of SCHWAB_TV_STREAM sees the new
        // value.
        if (streamDescriptor != null) {
            streamDescriptor.setUrl(response);
        }
        return streamDescriptor;
    }
}
