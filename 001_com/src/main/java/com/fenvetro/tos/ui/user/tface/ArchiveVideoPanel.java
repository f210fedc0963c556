/*
 * Shows one archived video news item in a Swing panel: its title, body, time, thumbnail and a
 * playback control bar. When the panel is embedded and related symbols are enabled, it also shows
 * a quote table for the symbols attached to the news. setMessage loads an item only while nothing
 * is playing. play starts a FetchVideoURLTask on a new thread, and its callbacks run on the event
 * thread and take effect only if that task is still the current fetcher, so stop() discards
 * pending results by clearing it. detachComponent builds a detached copy, which saves its news
 * code and symbol in preferences and restores them through loadConfiguration by waiting on a
 * NewsHistoryAgent. Symbols reported as unknown go into a static cache shared by every instance
 * and are filtered out of later subscriptions.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.AutoresizeImageComponent;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsAgent;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTableModel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.ArchivedVideoItem;
import com.fenvetro.tos.ui.user.gadgets.tradertv.SubtitlesSelector;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TVStreamDescriptorHelper;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoPanel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoPlayerWithControlsPanel;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.VolumeControl;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.ImageLoader;
import com.fenvetro.tos.ui.user.util.SmartSplit;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.util.ImageUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.news.NewsSymbolAttribute;
import com.fenvetro.toschart.news.NewsType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ArchiveVideoPanel extends JPanel implements PropertyListener, InstrumentListener, ConfigurableLayout,
    VideoPanel, FetchVideoURLTask.TaskResultListener
{
    @NonNls
    private static final Logging log = Logging.getLogging(ArchiveVideoPanel.class);

    /**
     * Key for preference node that contains newsCode of news displayed in detached player.
     */
    public static final Node<String> NEWS_CODE = Node.ofString("NEWS_CODE", null);

    /**
     * Key for preference node that contains the symbol of the detached player.
     */
    public static final Node<String> SYMBOL = Node.ofString("SYMBOL", null);

    public static final int LIMIT = 100;
    /**
     * Formats the news time for timeLabel as month/day/year followed by a 24-hour time with
     * seconds.
     */
    private static final SimpleDateFormat FORMATER = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Each getter holds two palette keys; createComponents and placeControls hand them to the
     * label and panel components.
     */
    private static final SimpleBackgroundPanelResourceGetter PLAYBACK_PANEL_COLOR_SCHEME_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_141, ColorKey.B_204);
    private static final SimpleForegroundLabelResourceGetter TIME_LABEL_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_203);
    private static final SimpleForegroundLabelResourceGetter DESCRIPTION_PART_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_202);
    /**
     * Default layout of the related-symbols table, one entry per column with its width;
     * createTable serializes it and uses it both as the initial column list and as the default for
     * the customize dialog.
     */
    public static final ConfiguredEntityColumn<?>[] DEFAULT_FAVORITES_COLUMNS = {
        new ConfiguredEntityColumn<>(FullQuoteColumn.DESCRIPTION_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 50),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN, 46),
        new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 51),
        new ConfiguredEntityColumn<>(FullQuoteColumn.PERCENT_CHANGE_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 10),
    };

    /**
     * Lower bound for the player's preferred size; showThumbnail falls back to it when the
     * thumbnail is unknown or narrower or shorter than this.
     */
    private static final Dimension DEFAULT_VIDEO_SIZE = new Dimension(800, 600);

    /**
     * Split-pane proportion used whenever getDefaultProportion cannot compute one, and the
     * fallback for out-of-range values in setSplitPaneProportion.
     */
    public static final double DEFAULT_PROPORTION = 0.5;

    /**
     * Static, so symbols reported unknown to one panel are filtered from every panel; the shown
     * code only adds to it.
     */
    private static final InvalidItemsCache<String> INVALID_ITEMS_CACHE = new InvalidItemsCache<>();

    public static final String CUSTOMIZE = LocalizerHook.getString_u("userbase.tface.ArchiveVideoPanel.Customize",
        "Customize");

    /**
     * Holds the result of ConfigurationPoint.bind; createTable and the other members use this,
     * while the constructor's sub-agents receive the original argument.
     */
    private final ContextDescriptor cd;
    private final boolean detached;
    private final VideoPlayerWithControlsPanel videoPanel;

    private MultilineLabel header;
    private JSplitPane splitPane;
    private MultilineLabel text;

    private AutoresizeImageComponent thumbnailLabel;
    private FullQuoteTable relatedSymbolsTable;

    /**
     * Current news item; downloadThumbnail's callback compares against it by reference to decide
     * whether a finished download is still on screen.
     */
    private VideoNewsEntity news;
    /**
     * Non-null only when the current item's link parsed as a URL; checkAvailability is exactly
     * this test.
     */
    private URL url;
    /**
     * Identifies the one fetch whose result may start playback; stop() and both fetch callbacks
     * set it to null.
     */
    private FetchVideoURLTask fetcher;
    /**
     * Comes from SymbolProperty or setSymbol and is written to preferences by storeConfiguration
     * in detached mode.
     */
    private String symbol;

    private CustomLabel timeLabel;

    private final boolean showRelatedSymbols;
    /**
     * Copy of the last symbol set sent to fullQuoteEntityAgent, pruned when the instrument agent
     * reports unknown symbols.
     */
    private final Set<String> currentlyShownSymbols = new HashSet<>();
    private final SimpleFullQuoteEntityAgent fullQuoteEntityAgent;
    private final ClosedCaptionsAgent closedCaptionsAgent;

    /**
     * Thumbnail URLs with a download in flight, kept in a concurrent set; an entry is removed on
     * success or failure, so a failed URL can be requested again.
     */
    private final Set<String> requestedThumbnails = ConcurrentHashMap.newKeySet();

    public ArchiveVideoPanel(ContextDescriptor cd, boolean showRelatedSymbols) {
        this(cd, showRelatedSymbols, false);
    }

    /**
     * relatedSymbolsTable must exist before createComponents, which wraps it in a scroll pane for
     * embedded panels; it is created only when the panel is embedded and showRelatedSymbols is
     * set.
     */
    public ArchiveVideoPanel(ContextDescriptor cd, boolean showRelatedSymbols, boolean detached) {
        super(new BorderLayout());
        this.detached = detached;
        this.cd = ConfigurationPoint.bind(cd, this);
        videoPanel = new VideoPlayerWithControlsPanel(cd, this, !detached);
        fullQuoteEntityAgent = new SimpleFullQuoteEntityAgent(cd, null);
        closedCaptionsAgent = new ClosedCaptionsAgent(cd);
        this.showRelatedSymbols = showRelatedSymbols;

        if (!detached && showRelatedSymbols) {
            relatedSymbolsTable = createTable();
        }

        setMinimumSize(new Dimension(0, 0));
        // The listeners are registered after videoPanel is built, because propertyFired calls
        // showControlPanel and stop on it.
        cd.addAndFireListener((PropertyKey) UserPassportProperty.KEY, this);
        cd.addAndFireListener((PropertyKey) GlobalParametersProperty.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        // The agent is not kept in a field; through the listener it reports unknown-symbol errors
        // to onInstrumentEvent.
        new InstrumentAgent(cd).setListener(this);
        createComponents();
    }

    private void createComponents() {
        // The gap scales with the current font size, 1.4 font units converted to pixels; header
        // and text split it, half on their shared edge and a full gap on the outer edges.
        int verticalGap = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), 1.4f);
        int halfVerticalGap = verticalGap / 2;
        header = UIName.set(new MultilineLabel(), "ArchiveVideoPanel.10");
        header.setBorder(BorderFactory.createEmptyBorder(verticalGap, 5, halfVerticalGap, 5));
        header.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        header.setComponentColorSchemeGetter(DESCRIPTION_PART_COLOR_SCHEME_GETTER);
        text = UIName.set(new MultilineLabel(), "ArchiveVideoPanel.12");
        text.setBorder(BorderFactory.createEmptyBorder(halfVerticalGap, 5, verticalGap, 5));
        text.setComponentColorSchemeGetter(DESCRIPTION_PART_COLOR_SCHEME_GETTER);
        thumbnailLabel = UIName.set(new AutoresizeImageComponent(), "ArchiveVideoPanel.8");
        // Embedded panels set the thumbnail to ONLY_REDUCE; detached panels keep the component's
        // default resize mode.
        if (!detached) {
            thumbnailLabel.setResizeMode(AutoresizeImageComponent.ResizeMode.ONLY_REDUCE);
        }

        JPanel bottom = UIName.set(new JPanel(new VerticalLineLayout()), "ArchiveVideoPanel.9");
        bottom.add(header);
        bottom.add(text);
        // A detached panel never adds the related-symbols table, even when showRelatedSymbols is
        // true.
        if (!detached) {
            bottom.add(UIName.set(new JScrollPane(relatedSymbolsTable), "ArchiveVideoPanel.3"));
        }
        bottom.setMinimumSize(new Dimension(0, 0));

        splitPane = UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, videoPanel, bottom), "ArchiveVideoPanel.4");

        // Set the divider position on a later event-dispatch turn:
        Threads.invokeLater(() -> {
            // In detached mode the proportion depends on the split pane's real height, which is
            // known only after layout; on an earlier call the height is 0 and the result is 0.5.
            double proportion = getDefaultProportion();
            setSplitPaneProportion(proportion);
        });

        add(splitPane, BorderLayout.CENTER);

        // The video panel calls placeControls back with its buttons and controls; this also
        // creates timeLabel, which setMessage writes to.
        videoPanel.layoutControls(this::placeControls);
    }

    /**
     * Does nothing until createComponents has created splitPane; the same value drives the resize
     * weight, the divider location and SmartSplit.
     */
    private void setSplitPaneProportion(double proportion) {
        if (splitPane != null) {
            // Check if such proportion is in range [0, 1]. If not, set resize weight by default:
            if (proportion < 0.0 || proportion > 1.0) {
                proportion = getDefaultProportion();
            }

            splitPane.setResizeWeight(proportion);
            splitPane.setDividerLocation(proportion);
            SmartSplit.install(splitPane, proportion);
        }
    }

    /**
     * Calculate proportions between video panels to gain default control panel's size.
     * @return Proportion of top part of split pane (video panel). Bottom (control panel) part can be
     * calculated like <code> 1.0 - getDefaultProportion()</code>.
     */
    private double getDefaultProportion() {
        // Only detached panels size the bottom part by its preferred height; embedded panels
        // always split in half.
        if (detached && splitPane != null && splitPane.getBottomComponent() != null) {
            int height = splitPane.getHeight();
            int bottomHeight = splitPane.getBottomComponent().getPreferredSize().height;
            // A zero height would divide by zero, and a bottom part taller than the pane would
            // give a negative proportion; both cases fall back to 0.5.
            if (height <= 0 || bottomHeight > height) {
                return DEFAULT_PROPORTION;
            }
            // Example: a 600-pixel pane with a bottom part that prefers 150 pixels gives 1 -
            // 150/600 = 0.75 for the video.
            return 1.0 - (double) bottomHeight / height;
        } else {
            return DEFAULT_PROPORTION;
        }
    }

    public void setSplitPaneProportionLater(double proportion) {
        // Defers to the event thread, like the initial divider setup, so the change applies after
        // any pending layout.
        Threads.invokeLater(() -> setSplitPaneProportion(proportion));
    }

    @Override
    public void onFetchSuccess(FetchVideoURLTask task, ArchivedVideoItem item) {
        // The fetch runs on the thread started by startPlaying, so the result is moved onto the
        // event thread before any Swing state is touched.
        Threads.invokeLater(() -> {
            // If VideoPanel.stop() was called in meantime - discard result
            if (task == fetcher) {
                // Clearing fetcher first means a repeated or late callback for the same task is
                // ignored.
                fetcher = null;
                videoPanel.playVideo(item.getFlvValue(), item.getNetConnectionValue());
            }
        });
    }

    @Override
    public void onFetchFailure(FetchVideoURLTask task) {
        Threads.invokeLater(() -> {
            // If VideoPanel.stop() was called in meantime - discard result
            if (task == fetcher && videoPanel != null) {
                fetcher = null;
                // On failure the control shows "not playing" and the video panel switches to its
                // error state instead of starting playback.
                videoPanel.setPlaying(false);
                videoPanel.setErrorState();
            }
        });
    }

    public void placeControls(JPanel canvas, JButton playStop,
        VolumeControl volumeControl, SubtitlesSelector subtitlesSelector, JButton detachButton)
    {
        // The canvas belongs to the video panel; this replaces its layout with a single control
        // bar made of playback buttons on the left and the time label on the right.
        canvas.setLayout(new BorderLayout());
        CustomPanel controlsPanel = UIName.set(new CustomPanel(new BorderLayout()), "ArchiveVideoPanel.1");
        controlsPanel.setColorSchemeGetter(PLAYBACK_PANEL_COLOR_SCHEME_GETTER);
        JPanel playbackInnerPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "ArchiveVideoPanel.5");
        playbackInnerPanel.add(playStop);
        playbackInnerPanel.add(volumeControl);
        playbackInnerPanel.add(subtitlesSelector);
        // A detached panel leaves out the detach button, so a detached player cannot be detached
        // again.
        if (!detached) {
            playbackInnerPanel.add(detachButton);
        }
        controlsPanel.add(playbackInnerPanel, BorderLayout.WEST);

        JPanel timePanel = UIName.set(new JPanel(new GridBagLayout()), "ArchiveVideoPanel.7");
        GridBagConstraints c = new GridBagConstraints();
        c.insets.right = 5;
        // timeLabel is created here rather than in createComponents; it exists once layoutControls
        // has invoked this method.
        timeLabel = UIName.set(new CustomLabel(), "ArchiveVideoPanel.11");
        timePanel.add(timeLabel, c);
        timeLabel.setColorSchemeGetter(TIME_LABEL_COLOR_SCHEME_GETTER);
        controlsPanel.add(timePanel, BorderLayout.EAST);

        canvas.add(controlsPanel, BorderLayout.CENTER);
    }

    /**
     * Expects news to be set, since its summary source is read; each call makes a new task and
     * replaces fetcher, so results from an earlier task are dropped.
     */
    public void startPlaying() {
        fetcher = new FetchVideoURLTask(url, this, news.getSummary().getSource());
        new Thread(fetcher, getClass().getSimpleName() + "_startPlaying").start();
    }

    @Override
    public boolean isPlaying() {
        return videoPanel.isPlaying();
    }

    @Override
    public void play() {
        startPlaying();
    }

    @Override
    public void playStop() {
        // Toggles on the player's own state, so a fetch still in progress does not count as
        // playing and a second press starts another fetch.
        if (!videoPanel.isPlaying()) {
            play();
        } else {
            stop();
        }
    }

    @Override
    public void reportAction(TvPanelAction action) {
        videoPanel.reportAction(action);
    }

    /**
     * Ignored completely while a video plays. Otherwise it clears the text, URL and control panel,
     * then fills them from msg; the control panel returns only when the link parses as a URL.
     */
    public void setMessage(VideoNewsEntity msg) {
        if (!videoPanel.isPlaying()) {
            header.setText(null);
            text.setText(null);
            url = null;
            videoPanel.showControlPanel(false);
            if (news != null) {
                news = null;
            }

            // Runs before the null check so that a null message also clears the current caption
            // id.
            loadClosedCaptions(msg);

            if (msg != null) {
                news = msg;
                // filterSymbols edits the summary's symbol set in place before it reaches the
                // quote subscription.
                updateSubscription(filterSymbols(msg.getSummary().getSymbols()));
                header.setText(msg.getTitle());
                String body = msg.getBody();
                if (body != null) {
                    text.setText(body);
                }
                timeLabel.setText(FORMATER.format(msg.getTime()));

                NewsSummary summary = msg.getSummary();
                Icon thumbnail = msg.getThumbnail();
                showThumbnail(thumbnail);
                // A blank or cached icon is shown at once; when none is cached the download
                // callback replaces it later.
                if (thumbnail == null) {
                    downloadThumbnail(msg);
                }

                String link = summary.getLink();
                if (link != null && !link.isEmpty()) {
                    URL url = null;
                    try {
                        url = new URL(link);
                    } catch (MalformedURLException ignored) {
                        // A malformed link leaves url null, so the control panel stays hidden as
                        // set above.
                        log.error("Malformed video URL: " + link);
                    }
                    if (url != null) {
                        this.url = url;
                        videoPanel.showControlPanel(checkAvailability());
                    }
                }
            }
        }
    }

    private void showThumbnail(@Nullable Icon icon) {
        thumbnailLabel.setImage(icon);
        videoPanel.setIconComponent(thumbnailLabel);
        videoPanel.clearPlayerPanel();
        Dimension size = ImageUtil.getIconDimension(icon);
        // Example: a 1024x500 thumbnail is shorter than 600, so the player asks for 800x600; a
        // 1280x720 thumbnail keeps its own size.
        if (size == null || size.width < DEFAULT_VIDEO_SIZE.width || size.height < DEFAULT_VIDEO_SIZE.height) {
            // Use predefined default player dimension if either we don't know actual thumbnail size or they are too small
            size = DEFAULT_VIDEO_SIZE;
        }
        videoPanel.setPlayerPreferredSize(size);
    }

    /**
     * Stores the downloaded icon on the entity, so a later setMessage with the same entity shows
     * it without a new request; repeated requests for a URL already in flight are skipped.
     */
    private void downloadThumbnail(VideoNewsEntity entity) {
        String thumbnailUrl = entity.getSummary().getThumbnail();
        if (thumbnailUrl == null || requestedThumbnails.contains(thumbnailUrl)) {
            // no url or request already sent
            return;
        }
        requestedThumbnails.add(thumbnailUrl);

        ImageLoader loader = new ImageLoader(image -> {
            Icon icon = new ImageIcon(image);
            entity.setThumbnail(icon);
            // Compared by reference: if the user has moved to another item, the icon is only
            // cached on its entity and not shown.
            if (entity == news) {
                showThumbnail(icon);
            }
            requestedThumbnails.remove(thumbnailUrl);
        }, exception -> {
            log.error("Thumbnail downloading failed. URL: " + thumbnailUrl, exception);
            requestedThumbnails.remove(thumbnailUrl);
        });

        loader.loadImage(thumbnailUrl);
    }

    /**
     * Does nothing until the player is loaded; a null message clears the caption id with an empty
     * string instead of loading new captions.
     */
    private void loadClosedCaptions(@Nullable VideoNewsEntity msg) {
        if (!videoPanel.isPlayerLoaded()) {
            return;
        }
        if (msg == null) {
            ClosedCaptionsListener listener = videoPanel.getClosedCaptionsListener();
            listener.setClosedCaptionId("");
            return;
        }
        NewsSummary summary = msg.getSummary();
        closedCaptionsAgent.loadClosedCaptions(summary.getSource(), summary.getCode(), videoPanel.getClosedCaptionsListener());
    }

    /**
     * Filters symbols coming from the news: removes the symbols already reported as unknown
     * and the symbols rejected by {@link SymbolUtil#isValidSymbol}. The given set is modified in place.
     * @param symbols symbols from the news
     * @return the same set with only valid symbols left.
     */
    private static Set<String> filterSymbols(Set<String> symbols) {
        // Symbols the instrument agent already reported as unknown are removed first, across all
        // panels through the static cache.
        INVALID_ITEMS_CACHE.removeInvalidItems(symbols);
        // A non-null result from isValidSymbol marks the symbol as rejected; matches are collected
        // first and removed afterwards so that the set is not changed while it is being streamed.
        Set<String> removed = symbols.stream().filter(symbol -> SymbolUtil.isValidSymbol(symbol) != null).collect(Collectors.toSet());
        symbols.removeAll(removed);
        return symbols;
    }

    @Override
    public void stop() {
        // Clearing fetcher before stopping makes any pending fetch callback drop its result.
        fetcher = null;
        videoPanel.stop();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == GlobalParametersProperty.KEY || key == UserPassportProperty.KEY) {
            // Availability depends only on whether a URL is set; when it is false, playback stops
            // and the controls hide.
            boolean available = checkAvailability();
            if (!available) {
                if (videoPanel.isPlaying()) {
                    stop();
                }
            }
            videoPanel.showControlPanel(available);
        } else if (key == SymbolProperty.KEY) {
            symbol = SymbolProperty.KEY.getValue(cd);
        }
    }

    private boolean checkAvailability() {
        return url != null;
    }

    @Override
    public Container detachComponent(ContextDescriptor detachedCD) {
        // The copy is built in detached mode and gets this panel's symbol and item; the new panel
        // is not playing, so setMessage takes effect, and playback restarts there if it is running
        // here.
        ArchiveVideoPanel panel = UIName.set(
            new ArchiveVideoPanel(detachedCD, showRelatedSymbols, true), "ArchiveVideoPanel.13"
        );
        panel.setSymbol(symbol);
        if (news != null) {
            panel.setMessage(news);
            if (videoPanel.isPlaying()) {
                panel.play();
            }
        }
        return panel;
    }

    @Override
    public void setupDetachedFrame(DetachedFrame frame) {
        // Reads news.getTitle(), so it relies on an item having been set, as detachComponent does
        // when news is present.
        frame.setTitle(TVStreamDescriptorHelper.VIDEOS_ARCHIVE_ITEM + " - " + news.getTitle());
        frame.setContentLayoutName("VIDEO_PANEL");
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    private void updateSubscription(Set<String> symbols) {
        // onInstrumentEvent passes currentlyShownSymbols itself; clearing it before addAll would
        // empty the source, so the copy is skipped when both are the same set.
        if (symbols != currentlyShownSymbols) {
            currentlyShownSymbols.clear();
            currentlyShownSymbols.addAll(symbols);
        }
        fullQuoteEntityAgent.setSymbols(symbols);
    }

    public String getColumns() {
        // No table exists for detached panels or when related symbols are off, so null is returned
        // and setColumns does nothing.
        if (relatedSymbolsTable == null) {
            return null;
        }
        return ((TosColumnList)relatedSymbolsTable.getColumnList()).storeColumnList();
    }

    public void setColumns(String columns) {
        if (relatedSymbolsTable == null) {
            return;
        }
        ((TosColumnList)relatedSymbolsTable.getColumnList()).loadColumnList(
            FullQuoteColumn.getColumns(), columns);
    }

    private FullQuoteTable createTable() {
        // The default layout goes through the same storeColumnList and loadColumnList round trip
        // as user-customized layouts.
        TosColumnList columnList = TosColumnListFactory.createColumnList();
        String defaultColumns = ConfiguredEntityColumn.storeColumnList(DEFAULT_FAVORITES_COLUMNS);
        columnList.loadColumnList(FullQuoteColumn.getColumns(), defaultColumns);
        // Rows come from fullQuoteEntityAgent's entity list, the same agent that
        // updateSubscription gives the symbols to.
        FullQuoteTableModel model = new FullQuoteTableModel(cd, fullQuoteEntityAgent.getEntityList(), columnList,
            new DefaultEditingStrategy<>());
        model.setSortingModel(new DefaultSortingModel<>());
        FullQuoteTable table = UIName.set(new FullQuoteTable(cd, fullQuoteEntityAgent, model), "ArchiveVideoPanel.14");
        addCustomizeMenu(cd, table, defaultColumns, columnList);
        return table;
    }

    /**
     * Builds a header popup with two items: Customize opens the column dialog with the default
     * layout for reset, and the other resets the sort.
     */
    private static void addCustomizeMenu(ContextDescriptor cd, FullQuoteTable table, String defaultColumns, TosColumnList columnList) {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "ArchiveVideoPanel.6");
        menu.add(Settings.CUSTOMIZE_MENU_ITEM).addActionListener(e ->
            FullQuotePanel.configureColumns(cd, table.getTableHeader(), CUSTOMIZE, defaultColumns, FullQuotePanel.CONFIGURABLE_LAF, columnList)
        );
        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(menu));
        menu.add(FullQuotePanel.createResetSortingMenuItem(table));
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return "VIDEO_PANEL";
    }

    public void loadConfiguration(Preferences node) {
        // Embedded panels, and any panel without TV permission, ignore stored preferences.
        if (!TraderTVPanel.isPermitted(cd) || !detached) { // show TV only for detached content
            return;
        }

        String newsCode = node.get(NEWS_CODE);
        String symbol = node.get(SYMBOL);

        setSymbol(symbol);

        NewsHistoryAgent newsAgent = NewsHistoryAgent.createAgent(cd);
        // An empty or null stored symbol subscribes with an empty symbol set, limited to video
        // news.
        Set<String> symbols = StringUtils.isNotEmpty(symbol) ?
            Collections.singleton(symbol) : Collections.emptySet();
        newsAgent.setSubscription(symbols, new NewsSymbolAttribute[]{NewsType.VIDEO});

        // When the saved item is not yet in the agent's history, a listener retries on each
        // update, then removes itself and drops the subscription once the item is applied.
        if (!updateNewsForDetachedPanel(this, newsCode, newsAgent)) {
            // Wait for the news to arrive, then stop listening.
            newsAgent.setListener(state -> {
                if (updateNewsForDetachedPanel(this, newsCode, newsAgent)) {
                    newsAgent.setListener(null);
                    newsAgent.clearSubscription();
                }
            });
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        if (detached) {
            if (news != null) {
                // The news code is written only when an item is shown; the symbol is always
                // written, even when null.
                node.put(NEWS_CODE, news.getCode());
            }
            node.put(SYMBOL, symbol);
        }
    }

    private static boolean updateNewsForDetachedPanel(
        ArchiveVideoPanel videoPanel, String newsCode, NewsHistoryAgent agent)
    {
        // An empty code means nothing to restore, so the caller treats it as done and installs no
        // listener.
        if (StringUtils.isEmpty(newsCode)) {
            return true;
        }

        Optional<NewsEntity> newsEntity = agent.getNews().stream()
            .filter(entity -> newsCode.equals(entity.getCode()))
            .findFirst()
            .filter(entity -> entity.getBody() != null);

        // The cast assumes entities from this video-only subscription are VideoNewsEntity
        // instances.
        newsEntity.ifPresent(entity -> videoPanel.setMessage((VideoNewsEntity)entity));

        return newsEntity.isPresent();
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        InstrumentEventType eventType = e.getType();
        // Other instrument event types are ignored.
        if (eventType == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) {
            // Only symbols new to the shared cache trigger a change; when all were known already,
            // the subscription stays as it is.
            boolean changed = INVALID_ITEMS_CACHE.addInvalidItems(e.getSymbols());
            if (changed) {
                currentlyShownSymbols.removeAll(e.getSymbols());
                updateSubscription(currentlyShownSymbols);
            }
        }
    }

    /**
     * Returns a divider proportion of split pane
     * @return double value between 0.0 and 1.0
     */
    public double calcDividerProportion() {
        // Example: a divider at 300 in a 600-pixel pane gives 0.5. With zero height the double
        // division gives NaN or infinity rather than throwing.
        double height = splitPane.getSize().height;
        double location = splitPane.getDividerLocation();
        return location / height;
    }

    /**
     * Set of items reported invalid; addInvalidItems returns true when at least one item was new,
     * and removeInvalidItems strips them from the given set in place.
     */
    static class InvalidItemsCache<T> {
        Set<T> invalidItems = new HashSet<>();

        public boolean addInvalidItems(Collection<T> invalidItems) {
            return this.invalidItems.addAll(invalidItems);
        }

        public boolean removeInvalidItems(Set<T> set) {
            return set.removeAll(invalidItems);
        }
    }
}
