/*
 * Turns a requested stream descriptor into a playable stream URL in two stages and delivers it to
 * the panel. updateStream sends a server request for a provider URL chosen by stream type.
 * requestCompleted gets the answer and, on a new thread, picks a response handler by the request's
 * bean method. requestStreamURL then either uses that URL directly or fetches and parses it over
 * HTTPS, and streamUpdated passes the result to the panel. requestedStream (in flight) and
 * currentStream (last delivered) are guarded by this; requestedStream is cleared on success and on
 * every failure path.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.invoker.beans.MediaProviderDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.net.HttpsConnection;

import java.net.URL;
import java.util.regex.Pattern;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NonNls;

public class TVStreamUpdater implements RequestListener<Request>, VideoEndedCallback {
    @NonNls
    private static final Logging log = Logging.getLogging(TVStreamUpdater.class);
    private static final Object[] EMPTY_PARAMETERS = new Object[0];
    private static final Pattern REQUEST_SEPARATOR = Pattern.compile("\\?");

    private final TraderTVPanel tv;
    private final ContextDescriptor cd;
    /**
     * Read once at construction; it decides which handler serves every GET_TDA_TV_URL result,
     * whether the request came from TdaTvStream or SchwabTVStream.
     */
    private final boolean useSchwabNetwork;

    /**
     * Non-null while a request is in flight; an equal stream asked for again meanwhile is only
     * logged, and only a result equal to it is delivered.
     */
    @GuardedBy("this")
    private TVStreamDescriptor requestedStream;
    /**
     * Last stream handed to the panel, replayed by processVideoEnded.
     */
    @GuardedBy("this")
    private TVStreamDescriptor currentStream;

    TVStreamUpdater(TraderTVPanel tv) {
        this.tv = tv;
        this.cd = tv.getContextDescriptor();
        useSchwabNetwork = GlobalParametersProperty.getGlobalParameters(cd).getEnableSchwabNetworkTv();
    }

    @Override
    public synchronized void processVideoEnded() {
        // Re-requests the stream that just ended; requestedStream is normally null after delivery,
        // so the equals check in updateStream lets it through.
        if (currentStream != null) {
            updateStream(currentStream);
        }
    }

    /**
     * Resets both fields, so processVideoEnded does nothing and the next updateStream call always
     * sends a request.
     */
    public void clearStream() {
        currentStream = null;
        requestedStream = null;
    }

    synchronized void updateStream(TVStreamDescriptor stream) {
        // A different stream replaces requestedStream, so a late result for the earlier one is
        // dropped in streamUpdated.
        if (!stream.equals(requestedStream)) {
            requestedStream = stream;
            Object[] params = EMPTY_PARAMETERS;
            BeanMethod method;
            // CNBCStream sends its stream name as the only parameter; TdaTvStream and
            // SchwabTVStream share GET_TDA_TV_URL with no parameters; every other type uses
            // GET_TT_SEARCH_URL.
            if (stream instanceof CNBCStream) {
                method = ExternalServicesDescriptor.GET_CNBC_URL;
                params = new Object[] {stream.getStreamName()};
            } else if (stream instanceof TdaTvStream || stream instanceof SchwabTVStream) {
                method = MediaProviderDescriptor.GET_TDA_TV_URL;
            } else {
                method = ExternalServicesDescriptor.GET_TT_SEARCH_URL;
            }
            new Request(this, cd, method, params).setListener(this).send();
        } else {
            log.debug("already updating this stream:" + requestedStream.toString());
        }
    }

    @Override
    public void requestCompleted(final Request request) {
        // Clearing requestedStream on error lets the same stream be requested again.
        if (request.checkError()) {
            synchronized (this) {
                requestedStream = null;
            }
            tv.doCatch("Failed to get TraderTV stream provider's URL. Server exception is",
                request.getError());
            return;
        }
        // the result is handled on a separate thread
        Runnable handleRequestResultTask = () -> {
            URL url = (URL) request.getResult();
            BeanMethod m = request.getMethod();
            TVStreamServiceResponseHandler responseHandler;
            // Mirrors the choice in updateStream by comparing the returned bean method by
            // identity; GET_TT_SEARCH_URL and any other method fall to TastyTradeResponseHandler.
            if (m == ExternalServicesDescriptor.GET_CNBC_URL) {
                responseHandler = new CNBCResponseHandler();
            } else if (m == MediaProviderDescriptor.GET_TDA_TV_URL) {
                if (useSchwabNetwork) {
                    String streamName = "SCHWAB_TV_STREAM";
                    responseHandler = new SchwabTvResponseHandler(streamName);
                } else {
                    String streamName = TdaTvStream.TDA_TV_STREAM_NAME;
                    responseHandler = new TdaTvResponseHandler(streamName);
                }
            } else {
                responseHandler = new TastyTradeResponseHandler();
            }
            requestStreamURL(url, responseHandler);
        };
        // A fresh thread per result keeps the blocking HTTPS exchange off the thread that
        // delivered the request.
        new Thread(handleRequestResultTask, "TraderTV").start();
    }

    private void requestStreamURL(URL serviceUrl, TVStreamServiceResponseHandler responseHandler) {
        HttpsConnection httpsConnection = null;
        try {
            // A null URL and a null parsed stream are thrown as StreamUpdateException so they
            // reach the same catch block as I/O and parse errors.
            if (serviceUrl == null) {
                throw new StreamUpdateException("Reason: stream provider's URL is null.");
            } else {
                log.debug("TVStream serviceUrl == " + serviceUrl);
            }
            String url = serviceUrl.toString();
            String[] strings = REQUEST_SEPARATOR.split(url);
            // TDA/Schwab handlers take the service URL itself as the stream URL
            TVStreamDescriptor stream;
            if (responseHandler instanceof TdaTvResponseHandler
                || responseHandler instanceof SchwabTvResponseHandler) {
                stream = responseHandler.handleResponse(url);
            } else {
                // Connects to the part before "?" and sends the query part, passing the reply text
                // to the handler.
                httpsConnection = new HttpsConnection(strings[0]);
                httpsConnection.connect();
                String response = httpsConnection.send(strings[1]);
                stream = responseHandler.handleResponse(response);
            }
            if (stream != null) {
                streamUpdated(stream);
            } else {
                throw new StreamUpdateException("Reason: updated stream is null.");
            }
        } catch (Exception e) {
            // Any failure clears the pending request under the lock before reporting through the
            // panel.
            synchronized (this) {
                requestedStream = null;
            }
            tv.doCatch("Can not connect to TraderTV stream provider. Reason", e);
        } finally {
            if (httpsConnection != null) {
                httpsConnection.close();
            }
        }
    }

    private synchronized void streamUpdated(TVStreamDescriptor stream) {
        // Delivers only if the parsed stream equals the still-pending request; otherwise the
        // result is dropped and the pending request is left as is.
        if (stream.equals(requestedStream)) {
            // The panel update is queued through Threads.invokeLater, while the state change below
            // happens at once under the lock.
            Threads.invokeLater(() -> tv.streamUpdated(stream, TVStreamUpdater.this));
            currentStream = requestedStream;
            requestedStream = null;
        }
    }
}
