/*
 * Parses a Futures Now RSS document with SAX, turns each complete item into a background fetch of
 * its video, and reports the fetched videos back to FuturesNowPlaylistUpdater once all fetches
 * have ended. startElement sets a flag for the tag being read, characters collects text only
 * inside an item and one of the flagged tags, and endElement turns that text into the id, duration
 * or description URL held for the current item. At the end of an item, buildItem starts a
 * FetchVideoURLTask thread and raises fetchVideoTaskCounter, and each ResultListener adds its
 * video to the shared set and lowers the counter. endDocument blocks until the counter returns to
 * zero and then passes the set on.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.tface.FetchVideoURLTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@NonNls
public class FuturesNowRSSParser extends DefaultHandler {

    @NonNls
    private static final Logging log = Logging.getLogging(FuturesNowRSSParser.class);
    private static final String ITEM_TAG = "item";
    private static final String ID_TAG = "metadata:id";
    private static final String DUTRATION_TAG = "metadata:duration";
    private static final String DESCRIPTION_URL_TAG = "metadata:formatLink";
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final String LINK_PREFIX = "mpeg4_500000_Streaming|";
    /**
     * Static, so fallback ids keep counting across every parser instance instead of restarting at
     * zero for each feed.
     */
    private static int defaultVideoId = 0;

    /**
     * Orders items by weight, which is their position among built items, so the set keeps feed
     * order even though fetches finish in any order; two items with equal weight would count as
     * one. It is synchronized because fetcher threads add to it concurrently.
     */
    private final Set<VideoPlaylistItem> playlist = Collections.synchronizedSet(new TreeSet<VideoPlaylistItem>(new Comparator<VideoPlaylistItem>() {
        public int compare(VideoPlaylistItem item1, VideoPlaylistItem item2) {
            if (item1 == null) {
                return item2 == null ? 0 : -1;
            } else {
                return item2 == null ? 1 : item1.getWeight() - item2.getWeight();
            }
        }
    }));

    private final FuturesNowPlaylistUpdater playlistUpdater;

    /**
     * Number of started fetches that have not yet reported back; it is changed under this object's
     * monitor in updateTaskCounter and polled by endDocument.
     */
    private volatile int fetchVideoTaskCounter;

    private boolean inId;

    private boolean inItem;

    private boolean inDuration;

    private boolean inDescriptionLink;

    private StringBuilder tagValueBuilder = new StringBuilder();

    private long id;

    private URL videoDescriptionURL;

    private int duration;

    /**
     * Incremented only for items that pass buildItem's check, so skipped items leave no gaps in
     * the weights.
     */
    private int postionInPlaylist;

    public FuturesNowRSSParser(FuturesNowPlaylistUpdater playlistUpdater) {
        this.playlistUpdater = playlistUpdater;
    }

    @Override
    public void startDocument() throws SAXException {
        // Empties the set in case the parser is reused for another document.
        playlist.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (ITEM_TAG.equals(qName)) {
            inItem = true;
        } else if (ID_TAG.equals(qName)) {
            inId = true;
        } else if (DESCRIPTION_URL_TAG.equals(qName)) {
            inDescriptionLink = true;
        } else if (DUTRATION_TAG.equals(qName)) {
            inDuration = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tagValue = tagValueBuilder.toString();
        // The buffer is replaced at every closing tag, so the text of one tag never carries into
        // the next.
        tagValueBuilder = new StringBuilder();

        if (DUTRATION_TAG.equals(qName)) {
            inDuration = false;
            buildDuration(tagValue);
        } else if (ID_TAG.equals(qName)) {
            inId = false;
            buildId(tagValue);
        } else if (DESCRIPTION_URL_TAG.equals(qName)) {
            inDescriptionLink = false;
            buildDescriptionUrl(tagValue);
        } else if (ITEM_TAG.equals(qName)) {
            inItem = false;
            buildItem();
            // Per-item values are reset after building, so a tag missing from the next item is
            // seen as absent instead of being inherited.
            videoDescriptionURL = null;
            id = 0;
            duration = 0;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!inItem) {
            return;
        }

        if (inDuration || inDescriptionLink || inId) {
            // SAX may deliver a tag's text in several chunks, so the chunks are appended and read
            // only at the closing tag.
            tagValueBuilder.append(String.valueOf(ch, start, length));
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            synchronized (this) {
                // Waits on this object's monitor until updateTaskCounter brings the counter to
                // zero. Thread.interrupted clears the interrupt flag, and an interrupt ends the
                // wait early, so the playlist is handed on with whatever has arrived.
                while (fetchVideoTaskCounter != 0 && !Thread.interrupted()) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            // do nothing
        }
        playlistUpdater.onRSSParsed(playlist);
    }

    private synchronized void updateTaskCounter(int update) {
        fetchVideoTaskCounter += update;
        // notifyAll wakes endDocument so it can check the counter again.
        notifyAll();
    }

    private void buildDuration(String tagValue) {
        // The whole value must be digits, so "90" gives 90 while " 90" or "90.5" gives 0 and a
        // warning. The id logged is the one read so far in this item, or 0 if the id tag comes
        // later.
        boolean isNubmer = NUMBER.matcher(tagValue).matches();
        duration = isNubmer ? Integer.valueOf(tagValue) : 0;

        if (!isNubmer) {
            log.warn("Failed to read video duration. Id = " + id);
        }
    }

    private void buildId(String tagValue) {
        boolean isNubmer = NUMBER.matcher(tagValue).matches();
        // A non-numeric id takes the next fallback value; for example, the first bad id seen gets
        // 0 and the next gets 1.
        id = isNubmer ? Long.valueOf(tagValue) : defaultVideoId++;

        if (!isNubmer) {
            log.warn("Failed to read video id. Using default value " + id);
        }
    }

    private void buildDescriptionUrl(String tagValue) {
        // Values without the prefix are ignored. With it, the rest of the text is parsed as the
        // URL, and if one item has several matching links the last one wins.
        if (tagValue.startsWith(LINK_PREFIX)) {
            try {
                videoDescriptionURL = new URL(tagValue.substring(LINK_PREFIX.length()));
            } catch (MalformedURLException e) {
                log.warn("Failed to build video description URL. Id = " + id, e);
            }
        }
    }

    private void buildItem() {
        // An item with no usable URL or with zero duration is skipped and never counted.
        if (videoDescriptionURL == null || duration == 0) {
            log.warn("Failed to build video item. Id = " + id + ". Video description URL = " + videoDescriptionURL);
            return;
        }

        ResultListener fetchVideoResulListener = new ResultListener(id, duration, postionInPlaylist++);
        FetchVideoURLTask fetchVideoTask = new FetchVideoURLTask(videoDescriptionURL, fetchVideoResulListener);
        // The counter is raised before the thread starts, so the fetch is counted before it can
        // report back and endDocument never sees zero while it is pending.
        updateTaskCounter(1);

        new Thread(fetchVideoTask, "Archived Video Fetcher").start();
    }

    /**
     * Carries the item's id, duration and weight captured at build time, because the parser's
     * fields are reset once the item ends.
     */
    private class ResultListener implements FetchVideoURLTask.TaskResultListener {

        private final long itemId;
        private final int itemDuration;
        private final int itemWeight;

        private ResultListener(long itemId, int itemDuration, int itemWeight) {
            this.itemId = itemId;
            this.itemDuration = itemDuration;
            this.itemWeight = itemWeight;
        }

        public void onFetchSuccess(FetchVideoURLTask task, ArchivedVideoItem item) {
            // The item is added before the counter drops, so endDocument finds it in the set once
            // it is released.
            playlist.add(new VideoPlaylistItem(item, itemDuration, itemWeight));

            updateTaskCounter(-1);
            log.debug("Video was successfully fetched. Id = " + itemId);
        }

        public void onFetchFailure(FetchVideoURLTask task) {
            // A failed fetch still lowers the counter so endDocument is not left waiting; the item
            // is simply left out of the set.
            updateTaskCounter(-1);
            log.debug("Failed to fetch video. Id = " + itemId);
        }
    }
}
