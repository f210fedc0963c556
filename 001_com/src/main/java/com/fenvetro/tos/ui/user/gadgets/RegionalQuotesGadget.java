/*
 * A market depth gadget that keeps one RegionalQuotesDropDown per symbol of the context's
 * MarketDepthSubscription and stacks them in a scrolling panel list. A card layout switches
 * between an initial panel with a symbol selector and that list. Changes to the subscription key
 * rebuild the list, and that listener is fired once at registration. Each non-empty symbol written
 * to the symbol property is subscribed. When the subscription holds no symbols, the symbol
 * property is set back to an empty string. Every drop-down shares one column list, which is stored
 * in and loaded from preferences under RQ_COLUMNS.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class RegionalQuotesGadget extends SymbolSelectorGadget implements PropertyListener {

    /**
     * Default columns when the parent is not detached; the detached list adds SYMBOL, LAST,
     * LAST_SIZE and VOLUME.
     */
    @NonNls
    static final String MAIN_COLUMN_LIST = "EXCHANGE,BID,BID_SIZE,ASK,ASK_SIZE,<arrow>:20:F:F";
    @NonNls
    static final String DETACHED_COLUMN_LIST = "SYMBOL,EXCHANGE,BID,BID_SIZE,ASK,ASK_SIZE,LAST,LAST_SIZE,VOLUME,<arrow>:20:F:F";

    @NonNls
    private static final String INITIAL_PANEL_NAME = "INITIAL_PANEL";

    @NonNls
    private static final String CONTENT_PANEL_NAME = "CONTENT_PANEL";

    @NonNls
    private static final String RQ_COLUMNS = "RQ_COLUMNS";

    public static final String TYPE_SYMBOL = LocalizerHook.getString_u("userbase.gadgets.RegionalQuotesGadget.TypeSymbol", "Type symbol in the text box below");
    public static final String RIGHT_CLICK = LocalizerHook.getString_u("userbase.gadgets.RegionalQuotesGadget.RightClick", "or right-click a symbol");
    public static final String MORE_INFO = LocalizerHook.getString_u("userbase.gadgets.RegionalQuotesGadge.MoreInfo", "and select More info > Market Depth");

    public static final String SPREAD = LocalizerHook.getString_u("userbase.gadgets.RegionalQuotesGadget.Spread", "SPREAD");

    private static final float MINIMUM_HEIGHT_FS = 5;
    private static final float DEFAULT_HEIGHT_FS = 14;

    private final boolean parentIsDetached;
    /**
     * Keyed by full symbol, so panels survive later updates and keep their state; entries dropped
     * from the subscription are shut down and removed.
     */
    private final Map<String, RegionalQuotesDropDown> symbolQuotes = new HashMap<>();
    private final JScrollPane sp;
    private final JPanel panelList = (PanelList) UIName.set(new PanelList(), "RegionalQuotesGadget.4");
    /**
     * One list shared by every drop-down and persisted by storeConfiguration.
     */
    private final TosColumnList columnList = TosColumnListFactory.createColumnList();
    private final CardLayout cardLayout;

    private final JPanel content;

    public RegionalQuotesGadget(ContextDescriptor cd, boolean parentIsDetached) {
        // Passing true makes SymbolSelectorGadget bind the symbol property and maintain the title.
        super(cd, GadgetType.MARKET_DEPTH, true);
        ConfigurationPoint.registerChildComponent(this.cd, this);
        this.parentIsDetached = parentIsDetached;

        sp = (JScrollPane) UIName.set(
                new RubberScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(this.cd, panelList)),
                "RegionalQuotesGadget.3"
        );
        sp.setBorder(BorderFactory.createEmptyBorder());

        // create global column list
        columnList.loadColumnList(FullQuoteColumn.getColumns(), getColumnList());

        // content
        JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "RegionalQuotesGadget.5");
        contentPanel.add(sp, BorderLayout.CENTER);

        // initial panel
        JPanel initialPanel = UIName.set(new JPanel(new GridBagLayout()), "RegionalQuotesGadget.1");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        initialPanel.add(UIName.set(new JLabel(TYPE_SYMBOL, SwingConstants.CENTER), "RegionalQuotesGadget.9"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(UIMetrics.convertFSToPixels(2), 0, UIMetrics.convertFSToPixels(2), 0);
        // The COMPOSITE validator is used, and setErrorState is overridden so every current panel
        // is unsubscribed before the error is shown.
        SymbolSelector symbolSelector = new SymbolSelector(this.cd, SymbolValidator.COMPOSITE,
                PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU) {
            @Override
            public void setErrorState(String message) {
                onErrorState();
                super.setErrorState(message);
            }
        };
        initialPanel.add(symbolSelector.getSelectorComponent(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        initialPanel.add(UIName.set(new JLabel(RIGHT_CLICK, SwingConstants.CENTER), "RegionalQuotesGadget.2"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        initialPanel.add(UIName.set(new JLabel(MORE_INFO, SwingConstants.CENTER), "RegionalQuotesGadget.6"), gbc);

        cardLayout = new CardLayout();
        content = UIName.set(new JPanel(cardLayout), "RegionalQuotesGadget.8");
        // The card names are the ones cardLayout.show switches between in regionalQuotesUpdated.
        content.add(initialPanel, INITIAL_PANEL_NAME);
        content.add(contentPanel, CONTENT_PANEL_NAME);

        setContent(content);

        // Because this listener is fired at once, the list is built from any subscription already
        // set. The symbol key below is only listened to, so a symbol present at construction is
        // not subscribed.
        this.cd.addAndFireListener(MarketDepthSubscription.KEY, this);
        this.cd.addListener(SymbolProperty.KEY, this);
    }

    private void onErrorState() {
        // Iterates over a copy of the values, so changes to symbolQuotes made while unsubscribing
        // do not disturb the loop.
        Set<RegionalQuotesDropDown> dropDowns = new HashSet<>(symbolQuotes.values());
        dropDowns.forEach(RegionalQuotesDropDown::unsubscribe);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == MarketDepthSubscription.KEY) {
            MarketDepthSubscription subscription = MarketDepthSubscription.KEY.getValue(cd);
            if (subscription != null)
                regionalQuotesUpdated(subscription.getSymbols(), subscription.getSelectedSymbols());
        } else if (key == SymbolProperty.KEY) {
            MarketDepthSubscription subscription = MarketDepthSubscription.KEY.getValue(cd);
            String symbol = SymbolProperty.KEY.getValue(cd);
            if (subscription != null && symbol != null && !symbol.isEmpty()) {
                subscription.subscribe(Collections.singleton(symbol));
            }
        }
    }

    /**
     * Called only with a non-null subscription. The panel list is emptied and refilled in the
     * order of symbols. Existing panels are reused, and new ones get their own child context.
     */
    public void regionalQuotesUpdated(List<String> symbols, Set<String> selected) {
        MarketDepthSubscription subscription = MarketDepthSubscription.KEY.getValue(cd);
        Set<String> retained = new HashSet<>();
        panelList.removeAll();
        Component firstSelected = null;
        for (String symbol : symbols) {
            String visibleSymbol = FutureUtil.dropDefaultNamespace(symbol);
            RegionalQuotesDropDown dropDown = symbolQuotes.get(symbol);
            Object item = subscription.getRegionalItem(symbol);
            if (dropDown == null) {
                // A String item means a plain symbol. Any other item gets the SPREAD label and the
                // "SPREAD" configuration name. For example, a String item for symbol X yields a
                // panel titled X without its default namespace and configured under X.
                boolean isSymbol = item instanceof String;
                dropDown = UIName.set(
                        new RegionalQuotesDropDown(new ContextDescriptor(cd),
                                isSymbol  ? visibleSymbol : SPREAD, symbol, columnList, parentIsDetached, isSymbol ? symbol : "SPREAD"),
                        "RegionalQuotesGadget.7"
                );
            }
            // Keeps the first selected symbol in list order; it is the panel scrolled to at the
            // end.
            if (selected.contains(symbol) && firstSelected == null) {
                firstSelected = dropDown;
            }
            panelList.add(dropDown);
            symbolQuotes.put(symbol, dropDown);
            retained.add(symbol);
        }

        String panelName = CONTENT_PANEL_NAME;
        // An empty subscription shows the initial card and clears the symbol property.
        if (symbols.isEmpty()) {
            panelName = INITIAL_PANEL_NAME;
            SymbolProperty.KEY.setValue(cd, "");
        }
        TosPlaceholderStatusKeyUtil.clearText(cd);
        cardLayout.show(content, panelName);

        // handle removal
        Set<String> toRemove = new HashSet<>(symbolQuotes.keySet());
        toRemove.removeAll(retained);
        for (String aTo_remove : toRemove) {
            symbolQuotes.remove(aTo_remove).shutdown();
        }

        // show selection
        for (String aSelected : selected) {
            // The lookup result is used directly, so every selected symbol is expected to be among
            // symbols.
            symbolQuotes.get(aSelected).setExpanded(true);
        }

        // Layout is completed here, before firstSelected's location is read for scrolling.
        sp.revalidate();
        sp.validate();

        if (!selected.isEmpty()) {
            sp.getViewport().setViewPosition(firstSelected.getLocation());
        }
    }

    @Override
    public Dimension getMinDetachedSize() {
        @NonNls final String template = "WWWWWW";
        // The width is the column count times the width of the template string in the panel font;
        // for example, 10 columns at 40 pixels each give 400. The height comes from the
        // superclass.
        int width = columnList.size() * panelList.getFontMetrics(panelList.getFont()).stringWidth(template);
        return new Dimension(width, super.getMinDetachedSize().height);
    }

    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        // A width of 0 sets no horizontal minimum; heights are given in font-size units and
        // converted to pixels.
        int minimumHeight = fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS);
        return new Dimension(0, minimumHeight);
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Saves the shared column list, so every panel's columns are restored together.
        node.put(RQ_COLUMNS, columnList.storeColumnList());
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // When nothing is stored, the default for the current detached state is used; the value is
        // trimmed before parsing.
        String columns = node.get(RQ_COLUMNS, getColumnList()).trim();
        columnList.loadColumnList(FullQuoteColumn.getColumns(), columns);
    }

    @Override
    public @NonNls String getLayoutName() {
        return "REGIONAL_QUOTES_GADGET";
    }

    private String getColumnList() {
        return parentIsDetached ? DETACHED_COLUMN_LIST : MAIN_COLUMN_LIST;
    }
}
