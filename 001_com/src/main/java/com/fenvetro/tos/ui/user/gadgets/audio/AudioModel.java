/*
 * Keeps the audio gadget's list of live streams and plays one stream at a time. propertyFired is
 * the entry point: connection, tick and refresh events decide when a daemon loader thread gathers
 * streams, and that thread passes the result back through Threads.invokeLater to setStreams, which
 * rebuilds the combo box model. play starts a StreamPlayer thread that decodes the selected stream
 * into a JLayerAudioDevice, and its end or error events also come back through invokeLater to the
 * registered AudioModelListeners. The custom entry's URL is the only state saved to and loaded
 * from Preferences.
 */
package com.fenvetro.tos.ui.user.gadgets.audio;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.OverallVolume;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.JLayerAudioDevice;
import com.fenvetro.tos.ui.user.util.StopStreamsProperty;
import com.fenvetro.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.xml.parsers.ParserConfigurationException;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The <code>AudioModel</code> represents a model for the audio gadget.
 */
public class AudioModel implements PropertyListener, ConfigurableLayout {
    /**
     * Preference node holding the custom stream's URL, defaulting to an empty string.
     */
    private static final Node<String> URL = Node.ofString("URL", "");
    public static final String CUSTOM = LocalizerHook.getString_u("userbase.gadget.audio.AudioModel.Custom",
        "Custom...");

    public static final PropertyKey<AudioModel> KEY = new PropertyKey<AudioModel>(AudioModel.class);
    public static final AudioRefreshProperty STREAMS_KEY = new AudioRefreshProperty();
    /**
     * Both periods count ServerTime events, not any fixed time unit.
     */
    private static final int STREAM_REFRESH_PERIOD = 10;
    private static final int STREAM_AUTO_REFRESH_PERIOD = 60 * 60;

    private final ContextDescriptor cd;

    private final List<AudioModelListener> listenerList = new CopyOnWriteArrayList<AudioModelListener>();

    /**
     * First stream flagged as the broadcast in the last loaded list, or null if none was flagged;
     * setStreams clears it on every rebuild.
     */
    private StreamInfo tosBroadcast;
    /**
     * Shared single instance that setStreams always appends last, so its URL edits show up in the
     * combo box without a reload.
     */
    private final StreamInfo custom = new StreamInfo(CUSTOM, 0, CUSTOM, null);
    private final DefaultComboBoxModel<StreamInfo> comboboxModel = new DefaultComboBoxModel<StreamInfo>();

    private StreamPlayer streamPlayer;
    /**
     * ServerTime events counted since the last fetch, reset by fetchAudioStreams.
     */
    private int readyToFetchStream;
    /**
     * Starts true, so the first fetch happens once STREAM_REFRESH_PERIOD ticks have passed.
     */
    private boolean needToRefresh = true;

    /**
     * Busy while setStreams rebuilds the combo box; play returns early while it is busy.
     */
    private final EventController ec = new EventController();

    /**
     * Registers with the configuration point and for the five context keys that propertyFired
     * handles.
     */
    public AudioModel(ContextDescriptor cd) {
        this.cd = cd;
        ConfigurationPoint.registerChildComponent(cd, this);
        cd.addListener(ServerTime.KEY, this);
        cd.addListener(STREAMS_KEY, this);
        cd.addListener(StopStreamsProperty.KEY, this);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        cd.addListener(OverallVolume.VOLUME_KEY, this);
    }


    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Reaching CONNECTED bumps STREAMS_KEY, which the next branch handles as a refresh
        // request.
        if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            STREAMS_KEY.refresh(cd);
        } else if (key == STREAMS_KEY) {
            needToRefresh = true;
            if (readyToFetchStream >= STREAM_REFRESH_PERIOD) {
                fetchAudioStreams();
            }
        } else if (key == ServerTime.KEY) {
            readyToFetchStream++;
            if ((needToRefresh && readyToFetchStream >= STREAM_REFRESH_PERIOD) || readyToFetchStream >= STREAM_AUTO_REFRESH_PERIOD) {
                fetchAudioStreams();
            }
        } else if (key == StopStreamsProperty.KEY && StopStreamsProperty.KEY.isStopping(cd)) {
            stop();
        } else if (key == OverallVolume.VOLUME_KEY) {
            updatePlayerVolume();
        }
    }

    public ComboBoxModel<StreamInfo> getStreamComboBoxModel() {
        return comboboxModel;
    }

    public boolean isPlaying() {
        return streamPlayer != null && streamPlayer.isActive();
    }

    /**
     * Asks the player for its stream rather than comparing against tosBroadcast, which a reload
     * may have replaced.
     */
    public boolean isTosBroadcastPlaying() {
        return isPlaying() && streamPlayer.getStream().isTosBroadcast();
    }

    public void play() {
        play((StreamInfo) comboboxModel.getSelectedItem());
    }

    public void playTosBroadcast() {
        play(tosBroadcast);
    }

    /**
     * Passes silent=true so the player thread does not also fire its own end event; this method
     * sends the single state change.
     */
    public void stop() {
        if (streamPlayer != null && streamPlayer.isActive()) {
            streamPlayer.stop(true);
            fireStateChanged();
        }
    }

    public StreamInfo getCustomStreamItem() {
        return custom;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences prefs) {
        custom.setURL(prefs.get(URL));
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        prefs.put(URL, custom.getURL());
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "AUDIO";
    }

    public void addAudioModelListener(AudioModelListener l) {
        if (l == null) {
            return;
        }
        listenerList.add(l);
    }

    public void removeAudioModelListener(AudioModelListener l) {
        if (l == null) {
            return;
        }
        listenerList.remove(l);
    }

    /**
     * Does nothing if the same stream is already playing. A null stream still stops the current
     * one.
     */
    private void play(StreamInfo stream) {
        if (ec.busy() || isPlaying() && streamPlayer.getStream().equals(stream)) {
            return;
        }
        stop();
        if (stream == null) {
            return;
        }
        // Raised before the new player exists. This model's own handler for this key calls stop(),
        // which only acts on an active player.
        StopStreamsProperty.KEY.stop(cd);
        comboboxModel.setSelectedItem(stream);
        streamPlayer = new StreamPlayer(stream);
        // The volume is applied before play() starts the thread, so the first decoded frames
        // already use it.
        updatePlayerVolume();
        streamPlayer.play();
        fireStateChanged();
    }

    /**
     * If the context holds no volume, the device keeps its current level.
     */
    private void updatePlayerVolume() {
        if (streamPlayer != null) {
            Integer overallVolume = OverallVolume.VOLUME_KEY.getValue(cd);
            if (overallVolume != null) {
                streamPlayer.setVolume(overallVolume);
            }
        }
    }

    private void fetchAudioStreams() {
        // Both are cleared before the thread starts. Later ticks therefore wait a full period
        // again, and STREAM_AUTO_REFRESH_PERIOD applies unless a new refresh request arrives.
        needToRefresh = false;
        readyToFetchStream = 0;
        // Use new thread for network operations
       new LiveAudioStreamLoadingThread().start();
    }

    /**
     * Runs on the UI thread. The old selection is kept only if an equal entry is in the new list.
     * Because equals also compares the listener count, a stream whose count changed is treated as
     * gone, and playback stops.
     */
    private void setStreams(List<StreamInfo> streams) {
        StreamInfo selectedStream = (StreamInfo) comboboxModel.getSelectedItem();
        // entering to event controller prevent our code to change selectedStream from combobox
        ec.enter();
        try {
            tosBroadcast = null;
            comboboxModel.removeAllElements();
            for (StreamInfo stream : streams) {
                comboboxModel.addElement(stream);
                if (tosBroadcast == null && stream.isTosBroadcast()) {
                    tosBroadcast = stream;
                }
            }
        } finally {
            ec.leave();
        }
        if (comboboxModel.getIndexOf(selectedStream) == -1) {
            stop();
        } else {
            comboboxModel.setSelectedItem(selectedStream);
        }
        fireStateChanged();
    }

    private void firePlayingError(String errorMessage) {
        // The list is copy-on-write, so a listener may add or remove listeners during the callback
        // without breaking this loop.
        log.error(errorMessage);
        for (AudioModelListener l : listenerList) {
            l.playingError(errorMessage);
        }
    }

    private void fireStateChanged() {
        for (AudioModelListener l : listenerList) {
            l.modelStateChanged();
        }
    }

    /**
     * A counter property. refresh reads a missing value as 0 and stores value+1, so the first call
     * stores 1.
     */
    public static class AudioRefreshProperty extends PropertyKey<Integer> {
        public void refresh(ContextDescriptor cd) {
            setValue(cd, getPropertyValue(cd) + 1);
        }

        private int getPropertyValue(ContextDescriptor cd) {
            Integer value = getValue(cd);
            return value != null ? value.intValue() : 0;
        }
    }

    /**
     * Identity for equals and hashCode covers every field, including the listener count and the
     * broadcast flag.
     */
    public static class StreamInfo {
        private String name;
        private int listeners;
        private String artist;
        private String url;
        private boolean tosBroadcast;

        public StreamInfo() {
        }

        public StreamInfo(String name, int listeners, String artist, String url) {
            this.name = name;
            this.listeners = listeners;
            this.artist = artist;
            this.url = url;
        }

        public String getURL() {
            return url;
        }

        public void setURL(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return name;
        }

        public boolean isTosBroadcast() {
            return tosBroadcast;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal instances produce equal hashes.
            return (name == null ? 0 : name.hashCode()) ^
                (artist == null ? 0 : artist.hashCode()) ^
                (url == null ? 0 : url.hashCode()) ^
                listeners ^ (tosBroadcast ? 0 : 1);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof StreamInfo)) {
                return false;
            }
            StreamInfo other = (StreamInfo) obj;
            return Objects.equals(name, other.name)
                && Objects.equals(artist, other.artist)
                && Objects.equals(url, other.url)
                && listeners == other.listeners
                && tosBroadcast == other.tosBroadcast;
        }
    }

    /**
     * SAX handler that makes one StreamInfo per service element. tagState records which child's
     * text comes next: 0 name, 1 listeners, 2 artist, 3 mountpoint, and -1 ignore.
     */
    private static class XMLStreamHandler extends DefaultHandler {
        private final URL baseUrl;
        private boolean serviceTag;
        private int tagState = -1;
        private StreamInfo si;
        private final List<StreamInfo> streams = new ArrayList<StreamInfo>();


        private XMLStreamHandler(URL baseUrl) {
            this.baseUrl = baseUrl;
        }

        public List<StreamInfo> getStreams() {
            return Collections.unmodifiableList(streams);
        }

        @Override
        public void startDocument() throws SAXException {
            streams.clear();
        }

        @Override
        public void startElement(String uri, String localName, @NonNls String qName, Attributes attributes) throws SAXException {
            if ("service".equals(qName)) {
                serviceTag = true;
                streams.add(si = new StreamInfo());
                // Only the first service element in the document is flagged as the broadcast.
                if (streams.size() == 1) {
                    si.tosBroadcast = true;
                }
            }
            if (serviceTag) {
                if ("servername".equals(qName)) {
                    tagState = 0;
                } else if ("listeners".equals(qName)) {
                    tagState = 1;
                } else if ("artist".equals(qName)) {
                    tagState = 2;
                } else if ("mountpoint".equals(qName)) {
                    tagState = 3;
                } else {
                    tagState = -1;
                }
            }
        }

        /**
         * Only the text chunk right after a recognised start tag is stored, because tagState is
         * reset to -1 at the end.
         */
        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            switch (tagState) {
                case 0:
                    si.name = String.valueOf(ch, start, length);
                    break;
                case 1:
                    String value = String.valueOf(ch, start, length);
                    try {
                        // Any text in listeners that is not an integer aborts the whole parse with
                        // a SAXException.
                        si.listeners = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        throw new SAXException("Wrong value of 'listeners' tag. Required integer value. value=" + value);
                    }
                    break;
                case 2:
                    si.artist = String.valueOf(ch, start, length);
                    break;
                case 3:
                    try {
                        String url = String.valueOf(ch, start, length);
                        // A relative mountpoint is resolved against the document's own URL, and
                        // the result is stored as an absolute string.
                        si.url = new URL(baseUrl, url).toExternalForm();
                    } catch (MalformedURLException e) {
                        throw new SAXException(e);
                    }
                    break;
            }
            tagState = -1;
        }

        @Override
        public void endElement(String uri, String localName, @NonNls String qName) throws SAXException {
            if ("service".equals(qName)) {
                serviceTag = false;
            }
            tagState = -1;
        }
    }

    /**
     * Internal methods only visible for inner threads.
     *
     * !!! Should be invoked only from not gui thread !!!
     */
    private class LiveAudioStreamLoadingThread extends Thread {

        /**
         * A daemon thread, so a slow load does not keep the JVM alive.
         */
        private LiveAudioStreamLoadingThread() {
            super("LiveAudioStreamLoadingThread");
            setDaemon(true);
        }

        @Override
        public void run() {
            List<StreamInfo> streams = new ArrayList<StreamInfo>();
            try {
                streams.addAll(loadStreams());
            } catch (ConnectException e) {
                log.info("Not available stream URL: " + e.getMessage());
            } catch (Exception e) {
                log.error("Error while working with audio streams", e);
            }
            streams.add(custom);
            // The UI update goes through invokeLater, so setStreams and the combo box are only
            // touched on the UI thread.
            Threads.invokeLater(() -> setStreams(streams));
        }

        private List<StreamInfo> loadStreams() throws IOException, ParserConfigurationException, SAXException {
            String urlString = null;
            if (urlString == null) {
                return Collections.emptyList();
            }
            log.info("Looking for Audio streams at " + urlString + "...");
            URL url = new URL(urlString);
            List<StreamInfo> streams = fetchStreams(url);
            log.info("Fetched Audio streams: " + streams);
            return streams;
        }

        /**
         * The reader is closed in finally, even when the parse fails. The returned list is an
         * unmodifiable view of the handler's list.
         */
        private List<StreamInfo> fetchStreams(URL url) throws IOException, SAXException, ParserConfigurationException {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream()));
            try {
                XMLReader reader = Utilities.newSafeSAXParserFactory()
                    .newSAXParser().getXMLReader();
                XMLStreamHandler handler = new XMLStreamHandler(url);
                reader.setContentHandler(handler);
                reader.parse(new InputSource(in));
                return handler.getStreams();
            } finally {
                in.close();
            }
        }
    }


    @NonNls
    private static final Logging log = Logging.getLogging(AudioModel.class);
    /**
     * One thread per playback, and it is never restarted; play creates a new StreamPlayer each
     * time. The active flag and silentMode decide whether the thread's end reaches listeners.
     */
    private class StreamPlayer extends Thread {
        private Player player;
        private boolean active;
        private boolean silentMode;
        private final StreamInfo stream;
        private final JLayerAudioDevice dev = new JLayerAudioDevice();

        private StreamPlayer(StreamInfo stream) {
            super("StreamPlayer");
            this.stream = stream;
            setDaemon(true);
        }

        public void play() {
            active = true;
            start();
        }

        /**
         * Synchronized with the player hand-off in run, so a player that has been assigned is
         * always closed. A second call returns early and keeps the silentMode from the first call.
         */
        public synchronized void stop(boolean silent) {
            if (!active) {
                return;
            }
            silentMode = silent;
            active = false;
            if (player != null) {
                player.close();
                player = null;
            }
            dev.close();
        }

        public boolean isActive() {
            return active;
        }

        public StreamInfo getStream() {
            return stream;
        }

        public void setVolume(int volume) {
            dev.setVolume(volume);
        }

        @Override
        public void run() {
            BufferedInputStream bin = null;
            try {
                URL url = new URL(stream.getURL());
                bin = new BufferedInputStream(url.openStream());
                Player p = new Player(bin, dev);
                // If stop ran while the connection was opening, the thread exits here and the new
                // player is never started.
                synchronized (this) {
                    if (!active) {
                        return;
                    }
                    player = p;
                }
                // Blocks until the stream ends or stop closes the player.
                p.play();
            } catch (JavaLayerException e) {
                stop(false);
                fireStateEvent(true, e.getMessage());
            } catch (IOException e) {
                stop(false);
                fireStateEvent(true, e.getMessage());
            } finally {
                stop(false);
                try {
                    if (bin != null) {
                        bin.close();
                    }
                } catch (IOException e) {}
                fireStateEvent(false, null);
            }
        }

        /**
         * Events are delivered later on the UI thread and are dropped when the stop was silent.
         */
        private void fireStateEvent(final boolean isError, final String msg) {
            if (silentMode) {
                return;
            }
            Threads.invokeLater(() -> {
                if (isError) {
                    firePlayingError(msg);
                } else {
                    fireStateChanged();
                }
            });
        }
    }


}
