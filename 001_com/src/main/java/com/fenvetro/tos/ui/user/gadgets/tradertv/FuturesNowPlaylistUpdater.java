/*
 * Fetches the Futures Now RSS feed address through a request, downloads and parses that feed on a
 * separate thread, and hands the resulting playlist to the listener through Threads.invokeLater.
 * The cycle runs from updatePlaylist sending the request, to requestCompleted starting the
 * download task, to the parser calling onRSSParsed when it finishes, and then to
 * firePlaylistUpdate delivering the cached playlist. lastUpdatedTime and currentPlaylist are
 * written on the download thread and read by later updatePlaylist calls, so a successful result is
 * reused for twelve hours.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.SAXException;

public class FuturesNowPlaylistUpdater implements RequestListener<Request> {

    @NonNls
    private static final Logging log = Logging.getLogging(FuturesNowPlaylistUpdater.class);
    @NonNls
    private static final String ERROR_PREFIX = "Failed to read Futures Now RSS. Reason: ";
    // 12 hours
    private static final long UPDATE_INTERVAL = 43200000L;

    private final ContextDescriptor cd;

    private final TraderTVPlaylist.PlaylistListener playlistListener;

    /**
     * Zero until the first successful parse, so the first updatePlaylist call always sends a
     * request; failures never advance it.
     */
    private long lastUpdatedTime;

    private TraderTVPlaylist currentPlaylist;

    public FuturesNowPlaylistUpdater(ContextDescriptor cd, TraderTVPlaylist.PlaylistListener playlistListener) {
        this.cd = cd;
        this.playlistListener = playlistListener;
    }

    public void requestCompleted(Request request) {
        // Only the feed-address request is handled, and its result is expected to be the feed URL.
        if (request.getMethod() == ExternalServicesDescriptor.GET_FUTURES_NOW_RSS_URL) {
            startUpdatePlaylistTask((URL) request.getResult());
        }
    }

    public void updatePlaylist() {
        // Within the interval the cached playlist is delivered again instead of being refetched;
        // for example, a call six hours after a successful parse skips the request.
        if (System.currentTimeMillis() - lastUpdatedTime < UPDATE_INTERVAL) {
            firePlaylistUpdate();
            return;
        }

        new Request(this, cd, ExternalServicesDescriptor.GET_FUTURES_NOW_RSS_URL).setListener(this).send();
    }

    /**
     * Called by FuturesNowRSSParser at the end of the document, on the download thread. A null or
     * empty playlist is reported as a failure and leaves the cached playlist and timestamp
     * unchanged.
     */
    void onRSSParsed(Collection<VideoPlaylistItem> playlist) {
        if (playlist == null || playlist.isEmpty()) {
            handleError(new IllegalArgumentException("Playlist is empty."));
            return;
        }

        lastUpdatedTime = System.currentTimeMillis();
        currentPlaylist = new TraderTVPlaylist(playlistListener, playlist, true);

        firePlaylistUpdate();
    }

    private void firePlaylistUpdate() {
        if (currentPlaylist != null) {
            Threads.invokeLater(new Runnable() {
                public void run() {
                    // currentPlaylist is read when the task runs, not when it is queued, so a
                    // newer playlist set in between is the one delivered.
                    playlistListener.onPlaylistUpdateSuccess(currentPlaylist);
                }
            });
        } else {
            log.info("firePlaylistUpdate(): currentPlaylist == null");
        }
    }

    private void handleError(final Throwable e) {
        log.error(ERROR_PREFIX, e);

        Threads.invokeLater(new Runnable() {
            public void run() {
                playlistListener.onPlaylistUpdateFailure(ERROR_PREFIX, e);
            }
        });
    }

    private void startUpdatePlaylistTask(final URL rssURL) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Any I/O, parse or configuration failure goes through handleError so the
                    // listener hears of it; a successful parse reports back through onRSSParsed
                    // from the parser's endDocument.
                    InputStream rssStream = rssURL.openStream();
                    FuturesNowRSSParser parser = new FuturesNowRSSParser(FuturesNowPlaylistUpdater.this);

                    Utilities.newSafeSAXParserFactory().newSAXParser().parse(rssStream, parser);
                } catch (IOException e) {
                    handleError(e);
                } catch (SAXException e) {
                    handleError(e);
                } catch (ParserConfigurationException e) {
                    handleError(e);
                }
            }
        }, "FuturesNow Playlist Update Task").start();
    }
}
