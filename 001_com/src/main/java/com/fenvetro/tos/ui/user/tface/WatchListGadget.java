/*
 * Hosts a watch list panel as a gadget: it loads the panel's columns and selected watch list from
 * layout preferences, and picks a default watch list once personal watch lists are available. The
 * constructor builds the panel and a WatchListAgent, registers itself as the agent's listener,
 * then calls reset, which runs configure and then loadConfiguration. loadConfiguration marks the
 * gadget configured and tries initializeWatchList. That step completes only when the agent reports
 * personal watch lists loaded; otherwise the agent's later watchListResultUpdated callback retries
 * it. The initialized and configured flags together make the selection run at most once per
 * configuration load.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ColumnComplexityCache;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteSubscriptionFilter;
import com.fenvetro.tos.ui.user.fullquote.SubscriptionFilteredPrintExport;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.ColumnListHelper;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.watchlist.WatchListPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;

import org.jetbrains.annotations.NonNls;

public class WatchListGadget extends AbstractGadget implements WatchListListener, Resettable {

    // ----------------------- static fields -----------------------
    public static final ConfiguredEntityColumn[] DEFAULT_FAVORITES_COLUMNS = {
        new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 50),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN, 46),
        new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 51),
        new ConfiguredEntityColumn<>(FullQuoteColumn.STRENGTH_METER_COLUMN, 24),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 10),
    };

    /**
     * Same entries as DEFAULT_FAVORITES_COLUMNS without the STRENGTH_METER column.
     * loadConfiguration falls back to these when no COLUMNS value is stored, and the panel is
     * built with them.
     */
    public static final ConfiguredEntityColumn[] DEFAULT_GADGET_COLUMNS = {
        new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 50),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN, 46),
        new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 51),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 43),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 10),
    };

    /**
     * Text list built like the favorites set, but with HIGH and LOW where BID and ASK stand.
     */
    @NonNls
    public static final String DEFAULT_INDICES_COLUMNS =
        "SYMBOL:50,LAST:46,NET_CHANGE:51,STRENGTH_METER:24,HIGH:43,LOW:43,<arrow>:10:F:F";

    /**
     * Name handed to the agent together with the configured id when it chooses the default watch
     * list id.
     */
    public static final String DEFAULT_FAVORITES_WL_NAME =
        LocalizerHook.getString_u("userbase.tface.WatchListGadget.DefaultFavoritesWlName", "default");

    /**
     * Sizes here are font-size units; they are turned into pixels against a look and feel, so they
     * scale with the font.
     */
    private static final float MINIMUM_HEIGHT_FS = 3;
    private static final float DEFAULT_HEIGHT_FS = 12;
    private static final float MINIMUM_WIDTH_FS = 30;

    public static final String WATCHLIST = LocalizerHook.getString_u("userbase.tface.WatchListGadget.Watchlist", "Watchlist");
    /**
     * Preference key for the selected watch list: storeConfiguration writes the panel's id under
     * it, and loadConfiguration reads it back into configurationWatchListId.
     */
    public static final Node<Integer> WATCH_LIST_ID = Node.ofInteger("WATCH_LIST_ID", 0);

    // ----------------------- fields -----------------------
    private final WatchListPanel wlp;
    /**
     * Source of personal watch list state; it calls back into this gadget through
     * watchListResultUpdated.
     */
    private final WatchListAgent watchListAgent;

    /**
     * True once a watch list has been chosen for the current configuration; cleared at the start
     * of every loadConfiguration.
     */
    private boolean initialized;
    // gadget loads configuration from layout and then initializes watch list from personal cabinet
    private boolean configured;
    /**
     * Watch list id read from the layout; it is passed to the agent when a default id is chosen.
     */
    private int configurationWatchListId;

    // ----------------------- initialization -----------------------
    public WatchListGadget(ContextDescriptor cd) {
        this(cd, true); // standalone watch list by default
    }

    public WatchListGadget(ContextDescriptor cd, boolean standalone) {
        super(cd, GadgetType.WATCHLIST);

        FullQuoteSubscriptionFilter.bindIfAllowed(cd);
        wlp = UIName.set(new WatchListPanel(cd, DEFAULT_GADGET_COLUMNS, WATCHLIST, true, standalone, false), "WatchListGadget.1");
        setContent(wlp);
        // Hides the symbol lookup action for this gadget's context.
        ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);
        SymbolProperty.bindKeyAndGroup(cd);

        watchListAgent = new WatchListAgent(cd);
        // Registered before reset, so agent updates reach watchListResultUpdated from the start.
        watchListAgent.setListener(this);

        // Must run last: reset ends in initializeWatchList, which uses both wlp and
        // watchListAgent, so calling it earlier would hit null fields.
        reset();
    }

    // ----------------------- public methods -----------------------
    @Override
    public void configure(Preferences node) {
        // Gadget-level settings load first, then the panel reads its own settings from the same
        // node.
        loadConfiguration(node);
        wlp.configure(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        initialized = false;
        // A missing COLUMNS key falls back to the stored text form of DEFAULT_GADGET_COLUMNS.
        // Either way, entries not among FullQuoteColumn.getColumns() are dropped before the panel
        // sees them.
        String columns = node.get("COLUMNS", ConfiguredEntityColumn.storeColumnList(DEFAULT_GADGET_COLUMNS));
        String columnComplexity = node.get("COMPLEX_COLUMNS", "");
        wlp.setColumns(ColumnListHelper.trimWrongEntityColumns(columns, FullQuoteColumn.getColumns()));
        configurationWatchListId = node.get(WATCH_LIST_ID);
        // An empty COMPLEX_COLUMNS value leaves ColumnComplexityCache unchanged.
        if (!columnComplexity.isEmpty()) {
            ColumnComplexityCache.populateColumnsComplexity(columnComplexity);
        }
        // Set before initializeWatchList, which does nothing while configured is false.
        configured = true;
        initializeWatchList();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Writes the three keys that loadConfiguration reads, so a store followed by a load
        // restores the columns, the selected watch list and the column complexity.
        node.put("COLUMNS", wlp.getColumns());
        node.put(WATCH_LIST_ID, wlp.getWatchListId());
        node.put("COMPLEX_COLUMNS", ColumnComplexityCache.getColumnsWithComplexity());
    }

    // ----------------------- super override methods -----------------------
    @Override
    public Dimension getMinDetachedSize() {
        // Both sides scale with the current look and feel; the width is ten times the height in
        // font units (30 against 3).
        final SeahorseLookAndFeel laf = LAFUtil.getCurrent(wlp);
        return new Dimension(LAFUtil.convertFontSizeToPixels(laf, MINIMUM_WIDTH_FS), LAFUtil.convertFontSizeToPixels(laf, MINIMUM_HEIGHT_FS));
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        // Uses the caller's resolver rather than the panel's look and feel, and converts 12
        // font-size units to pixels.
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    // ----------------------- Watch list methods -----------------------
    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        // The flag is ignored. Each update retries initialization, which returns at once if it is
        // already done or if lists are still loading.
        initializeWatchList();
    }

    @Override
    public void reset() {
        // Goes through the full configure path with a new LayoutPreferences node, so it also
        // clears initialized and reconfigures the panel.
        configure(new LayoutPreferences());
    }

    private void initializeWatchList() {
        if (initialized) {
            return;
        }
        // Both conditions are needed: without configured, the preferred id has not been read yet,
        // and without loaded lists the agent cannot pick an id. On failure initialized stays
        // false, so the next agent update tries again.
        if (configured && watchListAgent.isPersonalWatchListsLoaded()) {
            // If a default name is already filled in on the panel, its watch list id is left as
            // is; otherwise the agent picks an id from the configured id and the favorites name.
            if (!wlp.isDefaultWatchListNameFilled()) {
                wlp.setWatchListId(watchListAgent.getDefaultWatchListId(configurationWatchListId, DEFAULT_FAVORITES_WL_NAME));
                wlp.setPreconfigured(true);
            }
            wlp.setDefaultWatchListNameFilled(false); // next time configuration is loaded or reset is clicked we are ready
            initialized = true;
        }
    }

    public void setGroup(SymbolProperty value) {
        wlp.setGroup(value);
    }

    @Override
    public Component[] getLeftManagementControls() {
        return wlp.getManagementControls();
    }

    @Override
    public List<Action> getMenuActions() {
        // A new print/export helper is built on each call, with the panel passed as both
        // arguments.
        return new SubscriptionFilteredPrintExport(cd, wlp, wlp).getMenuActions();
    }

    public void setWatchListId(int watchListId) {
        wlp.setWatchListId(watchListId);
    }

    public void setDefaultWatchListName(String defaultWatchListName) {
        wlp.setDefaultWatchListName(defaultWatchListName);
    }

    /**
     * Unlike loadConfiguration, this passes the string on without dropping unknown columns.
     */
    public void setColumns(String columnString) {
        wlp.setColumns(columnString);
    }
}
