/*
 * Shows a scrolling ticker of the symbols in one chosen watch list, with a watch-list selector on
 * the left and a separator and detach button on the right. The selector's listener passes a newly
 * chosen id to the WatchListAgent subscription. The agent then calls watchListResultUpdated, which
 * fetches the result and hands the symbol list to the scrolling panel. The selected id is saved to
 * and restored from a "TickerTape" child preferences node. Look-and-feel changes resize the
 * separator and the preferred height and are forwarded to the item factory.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.ticker.TickerTapeScrollingBoardItemFactory;
import com.fenvetro.tos.ui.user.homescreentab.ticker.TickerTapeScrollingBoardPanel;
import com.fenvetro.tos.ui.user.homescreentab.ticker.TickerTapeUtil;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.threads.CommonTimerListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelectorListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class TickerTape extends CustomPanel implements LAFAware, WatchListListener, Configurable, DetachableComponent {
    @NonNls
    private static final String TICKER_TAPE_NODE_KEY = "TickerTape";

    /**
     * Saved watch-list id, where 0 is both the default and the "nothing chosen" value that
     * loadConfiguration skips.
     */
    private static final Node<Integer> CURRENT_WATCHLIST_KEY = Node.ofInteger("WatchlistId", 0);

    /**
     * Child context made from the parent and shared by every helper created here; dispose detaches
     * it again.
     */
    private final ContextDescriptor cd;
    private final WatchListAgent watchListAgent;
    private final WatchListSelector watchListSelector;
    private final TickerTapeScrollingBoardPanel symbolsPanel;
    private final AnalyticsReporter reporter;
    private final TickerTapeScrollingBoardItemFactory factory;

    private CustomSeparator menuSeparator;

    /**
     * Last list sent to symbolsPanel, never null; new results are compared with it so an unchanged
     * list is not pushed again.
     */
    private List<String> currentSymbols = Collections.emptyList();

    public TickerTape(ContextDescriptor parentCd, CommonTimerListener listener, int watchListId) {
        cd = new ContextDescriptor(parentCd);
        this.setLayout(new BorderLayout());
        setColorSchemeGetter(TickerTapeUtil.BACKGROUND_COLOR_GETTER);

        reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        factory = new TickerTapeScrollingBoardItemFactory(cd);
        symbolsPanel = UIName.set(new TickerTapeScrollingBoardPanel(cd, factory, listener), "TickerTape.3");

        this.add(symbolsPanel, BorderLayout.CENTER);

        watchListAgent = new WatchListAgent(cd);
        watchListAgent.setListener(this);
        // The initial id is subscribed here directly; later changes reach the agent through the
        // selector listener and watchListSelectionUpdated.
        watchListAgent.setSubscription(watchListId);

        watchListSelector = new WatchListSelector(cd, this);
        watchListSelector.setWatchListSelectorListener(new WatchListSelectorListener() {
            @Override
            public void watchListIdChanged(int id) {
                // Id changes drive the subscription, while onWatchListSelection below only sends
                // an analytics event.
                watchListSelectionUpdated(id);
            }

            @Override
            public void onWatchListSelection(int id) {
                reporter.report("general", "home screen", "ticker tape", "choose watch list",
                    Integer.toString(id));
            }
        });
        watchListSelector.setWatchListId(watchListId);
        this.add(UIName.set(watchListSelector.getSelectorComponentWithSpinner(), "TickerTape.2"), BorderLayout.WEST);
        this.add(createButtonPanel(), BorderLayout.EAST);

        // Children were added after construction began, so the panel is laid out and repainted
        // again.
        revalidate();
        repaint();
    }

    /**
     * Static, so callers can check the feature permission before building a ticker.
     */
    public static boolean isTickerTapePermitted(ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TICKERTAPE);
    }

    /**
     * The separator goes in the first grid cell and the detach button in column 1; both fill their
     * cells and share extra space equally.
     */
    private CustomPanel createButtonPanel() {
        CustomPanel buttonPanel = UIName.set(new CustomPanel(new GridBagLayout()), "TickerTape.1");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.weightx = 1;
        // Kept in a field because updateSeparator resizes it on every look-and-feel change.
        menuSeparator = TickerTapeUtil.createSeparator();
        buttonPanel.add(menuSeparator, gbc);
        gbc.gridx = 1;
        AbstractButton detachButton = TitlePanel.createDetachLabel(cd, this);
        detachButton.addActionListener(ae -> reporter.report("general", "home screen", "ticker tape", "detach"));
        buttonPanel.add(detachButton, gbc);
        return buttonPanel;
    }

    /**
     * Releases the scrolling panel and detaches this ticker's context from its parent.
     */
    public void dispose() {
        symbolsPanel.dispose();
        cd.detachFromParent();
    }

    /**
     * Positions the detached frame over this component's window at the current size, then builds
     * new content for the given context showing the currently selected watch list.
     */
    @Override
    public Container detachComponent(ContextDescriptor cd) {
        DetachedFrame frame = DetachedFrame.lookup(cd);
        frame.setBoundsOver(SwingUtilities.getWindowAncestor(this), this, getSize());

        DetachedTickerTapeLayout layout = new DetachedTickerTapeLayout(cd, watchListSelector.getWatchListId());
        return layout.getContent();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateSeparator(laf);
        Dimension size = getPreferredSize();
        setPreferredSize(new Dimension(size.width, TickerTapeUtil.deriveHeight(laf)));
        factory.lookAndFeelUpdated(laf);
    }

    private void updateSeparator(SeahorseLookAndFeel laf) {
        // A null look and feel leaves the separator size unchanged.
        if (laf != null) {
            FontMetrics fm = this.getFontMetrics(this.getFont());
            int width = TickerTapeUtil.getSeparatorWidth(fm);
            int height = TickerTapeUtil.deriveHeight(laf);

            Dimension separatorDimension = new Dimension(width, height);
            TickerTapeUtil.setComponentSize(menuSeparator, separatorDimension);
            menuSeparator.revalidate();
        }
    }

    /**
     * Only resubscribes when the id really changes, so selecting the current list again does not
     * reset the agent.
     */
    public void watchListSelectionUpdated(int watchListId) {
        int currentWatchListId = watchListAgent.getWatchListId();
        if (currentWatchListId != watchListId)
            watchListAgent.setSubscription(watchListId);
    }

    /**
     * A null result clears the ticker every time. Otherwise the panel is updated only when the
     * symbols differ: with [A, B] shown, a result of [A, B] does nothing and [A, C] replaces it. A
     * result whose symbol list is null becomes an empty list, so currentSymbols stays non-null.
     */
    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        WatchListResult result = WatchListAgent.getWatchListResult(cd, watchListAgent.getWatchListId(), false);
        if (result == null) {
            currentSymbols = Collections.emptyList();
            symbolsPanel.setSymbols(currentSymbols);
        } else if (!currentSymbols.equals(result.getSymbols())) {
            currentSymbols = result.getSymbols();
            if (currentSymbols == null) {
                currentSymbols = Collections.emptyList();
            }
            symbolsPanel.setSymbols(currentSymbols);
        }
    }

    /**
     * A stored 0 means no list was saved, so the selector keeps whatever the constructor set.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        Preferences tickerTapeNode = node.node(TICKER_TAPE_NODE_KEY);
        Integer currentWatchlistId = tickerTapeNode.get(CURRENT_WATCHLIST_KEY);
        if (currentWatchlistId != 0) {
            watchListSelector.setWatchListId(currentWatchlistId);
            if (watchListSelector.getWatchListId() == 0) {
                // Can be 0 if specified watchlist id is not yet downloaded
                // need to wait for when watchlist id is downloaded and set it
                ContextDescriptor childCd = new ContextDescriptor(cd);
                // A separate agent on a child context listens without subscribing. Each of its
                // callbacks retries the stored id, and once the selector holds a nonzero id the
                // child context is detached, which ends the retries.
                WatchListAgent agent = new WatchListAgent(childCd);
                agent.setWithoutSubscription(currentWatchlistId);
                agent.setListener(b -> {
                    // we need to check whether reloaded watchlist id is really defined
                    if (setWatchlistIfUndefined(currentWatchlistId)) {
                        childCd.detachFromParent();
                    }
                });
                // An immediate retry covers the case where the list became available before the
                // listener was attached.
                setWatchlistIfUndefined(currentWatchlistId);
            }
        }
    }

    /**
     * Sets the id only while the selector still reports 0, so a list chosen in the meantime is not
     * overwritten. It returns true once the selector holds any nonzero id, not necessarily this
     * one.
     */
    private boolean setWatchlistIfUndefined(int id) {
        if (watchListSelector.getWatchListId() == 0) {
            watchListSelector.setWatchListId(id);
        }
        return watchListSelector.getWatchListId() != 0;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        Preferences tickerTapeNode = node.node(TICKER_TAPE_NODE_KEY);
        // May store 0 when nothing is selected, which loadConfiguration then ignores.
        tickerTapeNode.put(CURRENT_WATCHLIST_KEY, watchListSelector.getWatchListId());
    }
}
