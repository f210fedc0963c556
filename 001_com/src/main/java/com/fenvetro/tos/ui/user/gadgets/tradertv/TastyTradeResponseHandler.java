/*
 * Parses a stream-search JSON response with json-simple's streaming ContentHandler and returns a
 * descriptor carrying the URL of the first stream found. The handler records primitive values by
 * the key enclosing them and builds a stream URL from them each time an object ends inside
 * "streams". Parsing runs in resumable mode because endArray pauses the parser, so handleResponse
 * keeps calling parse until endJSON marks the end. Any exception, including parse errors, is
 * rethrown as StreamUpdateException.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NonNls;
import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TastyTradeResponseHandler implements TVStreamServiceResponseHandler {

    @Override
    public TVStreamDescriptor handleResponse(String response) throws StreamUpdateException {
        try {
            JSONParser p = new JSONParser();
            ResponseHandler handler = new ResponseHandler();
            // With isResume true, each parse call continues from where the previous call paused;
            // endArray returning false causes a pause, and endJSON ends the loop.
            while (!handler.isEnd()) {
                p.parse(response, handler, true);
            }
            List<TastyTradeStream> streamList = handler.getStreamList();
            // No stream objects yields null, which the caller treats as a failed update.
            if (streamList.isEmpty()) {
                return null;
            }
            // The returned descriptor keeps the default name and GUI name; only the URL comes from
            // the first parsed entry.
            TastyTradeStream stream = new TastyTradeStream();
            stream.setUrl(streamList.get(0).getUrl()); // we use default tastytrade stream only
            return stream;
        } catch (Exception e) {
            throw new StreamUpdateException(e);
        }
    }

    @NonNls
    private static class ResponseHandler implements ContentHandler {
        /**
         * Keys of the object entries enclosing the current value; the top is the key of the entry
         * being read.
         */
        private final Stack<String> keyStack = new Stack<>();
        private final List<TastyTradeStream> streamList = new ArrayList<>();

        private boolean end;

        /**
         * These keep the latest value seen for each key at any depth and are never reset, so an
         * entry missing a field reuses the previous entry's value.
         */
        private String serverUrl;
        private String application;
        private String protocol;
        private String port;
        private String streamGuiName;
        private String streamName;

        public boolean isEnd() {
            return end;
        }

        public List<TastyTradeStream> getStreamList() {
            return streamList;
        }

        public void startJSON() throws ParseException, IOException {
            end = false;
        }

        public void endJSON() throws ParseException, IOException {
            end = true;
        }

        public boolean primitive(Object value) throws ParseException, IOException {
            String str = value.toString();
            String key = keyStack.peek();
            if ("server".equals(key)) {
                serverUrl = str;
            } else if ("application".equals(key)) {
                application = str;
            } else if ("protocol".equals(key)) {
                protocol = str;
            } else if ("port".equals(key)) {
                port = str;
            } else if ("name".equals(key)) {
                streamGuiName = str;
            } else if ("stream".equals(key)) {
                streamName = str;
            }
            return true;
        }

        public boolean startArray() throws ParseException, IOException {
            return true;
        }

        public boolean startObject() throws ParseException, IOException {
            return true;
        }

        public boolean startObjectEntry(String key) throws ParseException, IOException {
            keyStack.push(key);
            return true;
        }

        public boolean endArray() throws ParseException, IOException {
            // Returning false pauses parsing after each array; handleResponse resumes it.
            return false;
        }

        public boolean endObject() throws ParseException, IOException {
            // An object ending while the top key is "streams" is an element of that array, e.g.
            // {"streams":[{...},{...}]} adds two entries.
            if (!keyStack.isEmpty() && "streams".equals(keyStack.peek())) {
                streamList.add(new TastyTradeStream(streamName, streamGuiName, buildStreamUrl()));
            }
            return true;
        }

        public boolean endObjectEntry() throws ParseException, IOException {
            keyStack.pop();
            return true;
        }

        private String buildStreamUrl() {
            return protocol + "://" + serverUrl + ":" + port + "/" + application + "/" + streamName;
        }
    }

}
