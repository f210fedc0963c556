/*
 * Builds a tab that hosts a video news reader panel and creates that panel only when the tab is
 * first painted. Settings that arrive before the first paint are kept in the node field, and init
 * replays them: the whole node goes to the tab, and the child node named by the panel's layout
 * name goes to the panel. Detaching writes the current tab and panel settings into fresh
 * LayoutPreferences and configures a new, non-lazy copy from them. Symbol and group selection,
 * together with the watchlist, are stored and restored through SymbolSelector with the context
 * descriptor held in cd.
 */
package com.fenvetro.tos.ui.user.cnbc;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tface.NewsReaderPanel;
import com.fenvetro.tos.ui.user.tface.NewsReaderPanelParameters;
import com.fenvetro.tos.ui.user.tface.ToolsVideoNewsPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.Graphics;

public class VideosLayout extends ConfigurableTab implements DetachableComponent {
    private final ContextDescriptor cd = getContextDescriptor();

    /**
     * Set to true inside init once the panel has been added. Until then np is null and
     * loadConfiguration only records the node.
     */
    private boolean initialized;
    /**
     * Node recorded by loadConfiguration before the first paint. init reads it once to configure
     * the tab and its panel.
     */
    private Preferences node;
    /**
     * Created in init on the first paint. It is null before then, which is why detachComponent
     * checks it before storing panel settings.
     */
    private NewsReaderPanel np;

    public VideosLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.VIDEOS, isLazy);
    }

    @Override
    public VideosLayout detachComponent(ContextDescriptor cd) {
        // Tab settings are written to the root node, and panel settings to a child named by the
        // panel's layout name. The copy is built with isLazy false and then receives both through
        // configure.
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        VideosLayout layout = UIName.set(new VideosLayout(cd, false), "VideosLayout.1");
        // When this tab was never painted there is no panel, so the copy gets tab settings only.
        if (np != null) {
            np.storeConfiguration(prefs.node(np.getLayoutName()));
        }
        layout.configure(prefs);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        SymbolSelector.storeSymbolAndGroupWithWatchlist(cd, node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // Before init the node is only kept and the symbol restore is skipped. The superclass load
        // above still runs in both cases.
        if (!initialized) {
            this.node = node;
            return;
        }
        SymbolSelector.restoreSymbolAndGroupWithWatchlist(cd, node);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The first paint creates the panel. Later paints skip this because init sets initialized.
        if (!initialized) {
            init();
        }
    }

    private void init() {
        setLayout(new BorderLayout());
        NewsReaderPanelParameters panelParameters = new NewsReaderPanelParameters();
        panelParameters.setLayout(NewsReaderPanel.Layout.DETAILS_LEFT);
        panelParameters.setNewsListPresentationMode(NewsReaderPanel.Modes.STACK_PANEL);
        np = (NewsReaderPanel) UIName.set(new ToolsVideoNewsPanel(cd, panelParameters), "VideosLayout.2");
        add(np, BorderLayout.CENTER);
        Util.trueRepaint(this);
        // initialized is set before the node is replayed. If configure reaches loadConfiguration,
        // it then restores the symbol selection instead of recording the node again.
        initialized = true;
        if (node != null) {
            // Uses the same layout as detachComponent: the root node for the tab, and the child
            // named by np.getLayoutName() for the panel.
            configure(node);
            np.configure(node.node(np.getLayoutName()));
        }
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        // Order entry slider for this tab uses the JUMP_ALWAYS_RESIZE divider strategy.
        return new OrderEntrySliderModel(SlideStrategy.JUMP_ALWAYS_RESIZE);
    }

    @Override
    public boolean isSymbolDropTarget() {
        return true;
    }

}
