package com.fenvetro.jnlp.sharedconfig;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Queue of shared configuration links waiting to be opened by this instance. Links come from the
 * user's choices in the application and from later starts of the application with a link: such a
 * start drops the link as a file into the "links" folder of the shared folder, and the active
 * instance takes it from there. Listeners hear of each new link on the event dispatch thread.
 */
public final class SharedConfigurationManager {
    private static final SharedConfigurationManager INSTANCE = new SharedConfigurationManager();
    private static final String LINKS_FOLDER = "links";
    private static final String LINK_FILE_SUFFIX = ".link";
    private static final long POLL_PERIOD_MILLIS = 1000;

    /**
     * Notified after a link was queued.
     */
    @FunctionalInterface
    public interface LinkAddedListener {
        void linkAdded();
    }

    /**
     * A queued link with the way it is to be imported.
     */
    public static final class LinkAndSharedName {
        private final String link;
        @Nullable
        private final String name;
        private final boolean overwrite;
        private final int scriptQuoteIndex;
        private final boolean fromSharingCenter;

        LinkAndSharedName(String link, @Nullable String name, boolean overwrite, int scriptQuoteIndex, boolean fromSharingCenter) {
            this.link = link;
            this.name = name;
            this.overwrite = overwrite;
            this.scriptQuoteIndex = scriptQuoteIndex;
            this.fromSharingCenter = fromSharingCenter;
        }

        public String getLink() {
            return link;
        }

        /**
         * Name to import the item under; null for links opened from outside the application.
         */
        @Nullable
        public String getName() {
            return name;
        }

        public boolean getOverwrite() {
            return overwrite;
        }

        public int getScriptQuoteIndex() {
            return scriptQuoteIndex;
        }

        /**
         * Whether the link was opened from outside the application, e.g. from the sharing site.
         */
        public boolean isFromSharingCenter() {
            return fromSharingCenter;
        }
    }

    private final Queue<LinkAndSharedName> links = new ConcurrentLinkedQueue<>();
    private final List<LinkAddedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private ScheduledExecutorService receiver;

    private SharedConfigurationManager() {
    }

    public static SharedConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues a link the user chose to import in the application.
     */
    public void addLink(String link, String name, boolean overwrite, int scriptQuoteIndex) {
        add(new LinkAndSharedName(link, name, overwrite, scriptQuoteIndex, false));
    }

    /**
     * Queues a link opened from outside the application.
     */
    public void addLink(String link) {
        add(new LinkAndSharedName(link, null, false, 0, true));
    }

    private void add(LinkAndSharedName linkAndName) {
        links.add(linkAndName);
        SwingUtilities.invokeLater(() -> {
            for (LinkAddedListener listener : listeners) {
                listener.linkAdded();
            }
        });
    }

    /**
     * The oldest queued link, removed from the queue; null when the queue is empty.
     */
    @Nullable
    public LinkAndSharedName popLinkAndName() {
        return links.poll();
    }

    public void addLinkAddedListener(LinkAddedListener listener) {
        listeners.add(listener);
    }

    public void removeLinkAddedListener(LinkAddedListener listener) {
        listeners.remove(listener);
    }

    private static Path getLinksFolder() {
        return new File(ActiveInstance.getInstance().getSharedFolderPath(), LINKS_FOLDER).toPath();
    }

    /**
     * Leaves the link for the active instance to open.
     */
    void sendToActiveInstance(String link) throws IOException {
        Path folder = Files.createDirectories(getLinksFolder());
        Path file = Files.createTempFile(folder, "shared", ".tmp");
        Files.write(file, link.getBytes(StandardCharsets.UTF_8));
        // Renamed only when complete, so the receiver never reads a half-written link.
        Files.move(file, folder.resolve(file.getFileName().toString().replace(".tmp", LINK_FILE_SUFFIX)));
    }

    /**
     * From now on, while this instance is the active one, links left by later starts are queued.
     * Calling it again changes nothing.
     */
    synchronized void startReceivingLinks() {
        if (receiver != null) {
            return;
        }
        receiver = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "SharedConfigurationLinkReceiver");
            thread.setDaemon(true);
            return thread;
        });
        receiver.scheduleWithFixedDelay(this::receiveLinks, POLL_PERIOD_MILLIS, POLL_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void receiveLinks() {
        Path folder = getLinksFolder();
        if (!ActiveInstance.getInstance().isThisInstanceActive() || !Files.isDirectory(folder)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*" + LINK_FILE_SUFFIX)) {
            for (Path file : files) {
                String link = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
                Files.delete(file);
                if (!link.isEmpty()) {
                    Logger.getInstance().out("SharedConfigurationManager: received link " + link);
                    addLink(link);
                }
            }
        } catch (IOException e) {
            Logger.getInstance().out("SharedConfigurationManager: cannot read links", e);
        }
    }
}
