/*
 * Parses an XML response with SAX into one of the predefined stream descriptors. The text of a
 * Name element selects the descriptor through CNBCStream.getStream, and the text of protectedURL
 * inside stream-asset becomes its URL. The handler is its own SAX callback, so flags set in
 * startElement and cleared in endElement decide where characters go.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CNBCResponseHandler extends DefaultHandler implements TVStreamServiceResponseHandler {
    @NonNls
    private static final String STREAM_ELEMENT_NAME = "stream-asset";

    @NonNls
    private static final String URL_ELEMENT_NAME = "protectedURL";

    @NonNls
    private static final String STREAM_NAME_ELEMENT_NAME = "Name";

    /**
     * Reused across responses and emptied in startDocument, so each parse starts with an empty
     * URL.
     */
    private final StringBuilder url = new StringBuilder();

    private boolean isStream;
    private boolean inStreamName;
    private boolean inUrl;

    private String streamName;

    @Override
    public TVStreamDescriptor handleResponse(String response) throws StreamUpdateException {
        try {
            InputStream is = new ByteArrayInputStream(response.getBytes());
            // Parsing runs every callback synchronously, so streamName and url are complete before
            // the lines below read them.
            Utilities.newSafeSAXParserFactory().newSAXParser().parse(is, this);
            // Returns a shared static descriptor, so setUrl changes the instance that every other
            // user of it sees.
            TVStreamDescriptor tvStreamDescriptor = CNBCStream.getStream(streamName);
            tvStreamDescriptor.setUrl(url.toString());
            return tvStreamDescriptor;
        } catch (Exception e) {
            throw new StreamUpdateException(e);
        }
    }

    @Override
    public void startDocument() {
        url.delete(0, url.length());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (URL_ELEMENT_NAME.equals(qName)) {
            inUrl = true;
        } else if (STREAM_ELEMENT_NAME.equals(qName)) {
            isStream = true;
        } else if (STREAM_NAME_ELEMENT_NAME.equals(qName)) {
            inStreamName = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (STREAM_ELEMENT_NAME.equals(qName)) {
            isStream = false;
        } else if (URL_ELEMENT_NAME.equals(qName)) {
            inUrl = false;
        } else if (STREAM_NAME_ELEMENT_NAME.equals(qName)) {
            inStreamName = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inUrl && isStream) {
            // SAX may deliver one element's text in several calls, so the URL is appended rather
            // than assigned.
            url.append(new String(ch, start, length));
        } else if (inStreamName) {
            // Name text is captured whether or not it sits inside stream-asset.
            streamName = new String(ch, start, length);
        }
    }
}
