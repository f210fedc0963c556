/*
 * Returns the shared TdaTvStream descriptor matching the configured name, with its URL set to the
 * response text, which the updater passes as the provider URL itself.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public class TdaTvResponseHandler implements TVStreamServiceResponseHandler {

    private String streamName;

    public TdaTvResponseHandler(String streamName) {
        this.streamName = streamName;
    }

    @Override
    public TVStreamDescriptor handleResponse(String response) throws StreamUpdateException {
        // An unknown name returns null, which the updater reports as a failed update.
        TVStreamDescriptor stream = TdaTvStream.getStream(streamName);
        if (stream != null) {
            stream.setUrl(response);
        }
        return stream;
    }
}
