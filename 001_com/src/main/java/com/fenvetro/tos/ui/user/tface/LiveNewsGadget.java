/*
 * Shows a live news table whose rows come from a NewsHistoryAgent subscription driven by context
 * properties. The constructor binds a placeholder status context, creates the agent and the table,
 * registers the gadget as the agent's listener and as a listener on the symbol, symbol-filter and
 * watchlist properties, then subscribes once. Property changes and keyword updates rebuild the
 * subscription through updateNewsSubscription, and news arrivals come back through newsUpdated,
 * which reloads the entities into the table. A table model listener switches the placeholder text
 * between an empty-state message and nothing. In standalone mode a symbol selector with keyword
 * search and company profile buttons sits above the table.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.news.NewsListener;
import com.fenvetro.tos.ui.user.centrals.news.NewsSubscriptionState;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileButton;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.watchlist.AbstractWatchListPanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.toschart.news.NewsCountAttribute;
import com.fenvetro.toschart.news.NewsKeywordsAttribute;
import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class LiveNewsGadget extends AbstractLiveNewsGadget implements PropertyListener, NewsListener {
    /**
     * Builds non-standalone gadgets, so neither the symbol selector panel nor the keyword listener
     * is created and SymbolFilterProperty is not bound here.
     */
    public static final CoreSupportGadgetFactory<LiveNewsGadget> FACTORY = cd -> new LiveNewsGadget(cd, false);

    @NonNls
    public final static String NEWS_WILL_APPEAR_HERE =
        LocalizerHook.getString_u("userbase.tface.LiveNewsGadget.NewsWillAppearHere",
            "<html><center>News will appear here<br> once available</center></html>");

    public final static String NEWS_WILL_APPEAR_HERE_SYMBOL_TEMPLATE =
        LocalizerHook.getString_u("userbase.tface.LiveNewsGadget.NewsWillAppearHereSymbolTemplate",
            "<html><center>News on %s will appear here<br> once available</center></html>");

    /**
     * Only these keys cause a resubscription in propertyFired; the keyword key is listened for on
     * statusCd and the other three on cd.
     */
    private static final Set<PropertyKey<?>> FIREABLE_PROPERTIES = new HashSet<>(Arrays.asList(
        SymbolProperty.KEY,
        SymbolFilterProperty.SYMBOLS,
        SymbolFilterProperty.WATCHLIST,
        SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY
    ));

    private final NewsNodeTable table;
    /**
     * Installed as the vertical scroll bar's model in createTablePanel; header clicks may call
     * invertMode on it.
     */
    private final KeepBoundsModel sbModel = new KeepBoundsModel();

    private final NewsHistoryAgent newsHistoryAgent;
    /**
     * Built from cd; it carries the placeholder and progress text and the keyword property
     * listener.
     */
    private final ContextDescriptor statusCd = new ContextDescriptor(cd);
    private boolean isWatchListFilterOn;

    private SearchNewsByKeywordButton searchNewsByKeywordButton;

    /**
     * News keyword
     */
    protected static String searchNewsByKeywordValue = "";

    /**
     * The one-argument constructor always creates a standalone gadget.
     */
    public LiveNewsGadget(ContextDescriptor cd) {
        this(cd, true);
    }

    public LiveNewsGadget(ContextDescriptor parentCd, boolean standalone) {
        super(parentCd, standalone);
        // The status context is bound before any text is set, and WAITING_FOR_DATA stays until the
        // table model first fires.
        TosPlaceholderStatusKeyUtil.bind(statusCd, true);

        TosPlaceholderStatusKeyUtil.setText(statusCd, AbstractWatchListPanel.WAITING_FOR_DATA);

        // The agent must exist before createTable, because createTable calls getNewsEntities,
        // which queries newsHistoryAgent.
        newsHistoryAgent = NewsHistoryAgent.createAgent(cd);
        table = createTable();

        // Registered only after table is assigned, because newsUpdated writes into table.
        newsHistoryAgent.setListener(this);

        if (standalone) {
            SymbolFilterProperty.bind(cd);
        }

        // createTablePanel reads standalone and, in that mode, calls updateKeyword, which
        // resubscribes before the cd listeners below are added.
        setContent(createTablePanel(table));

        cd.addListener(SymbolProperty.KEY, this);
        cd.addListener(SymbolFilterProperty.SYMBOLS, this);
        cd.addListener(SymbolFilterProperty.WATCHLIST, this);

        // First subscription from the current property values; later ones come from propertyFired
        // or updateKeyword.
        updateNewsSubscription();
    }

    // ==================== implementation of property listener ====================

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (FIREABLE_PROPERTIES.contains(key))
            updateNewsSubscription();
    }

    protected void updateNewsSubscription() {
        // The watchlist filter counts as on for any non-null, nonzero value.
        Integer watchListValue = SymbolFilterProperty.WATCHLIST.getValue(cd);
        isWatchListFilterOn = (watchListValue != null && watchListValue != 0);
        String symbol = SymbolProperty.KEY.getValue(cd);
        Set<String> symbolSet = Collections.emptySet();
        // With the watchlist filter on, the symbol set stays empty and filtering by watchlist
        // symbols happens later in getNewsEntities; with it off, symbol "XYZ" gives the set
        // {"XYZ"}, and an empty symbol gives an empty set.
        if (StringUtils.isNotEmpty(symbol) && !isWatchListFilterOn)
            symbolSet = Collections.singleton(symbol);
        NewsKeywordsAttribute keywordsAttribute = NewsKeywordsAttribute.EMPTY;
        // The keyword is read from statusCd and overwrites the shared static field; a blank
        // keyword keeps the EMPTY attribute.
        searchNewsByKeywordValue = SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(statusCd);
        if (StringUtils.isNotBlank(searchNewsByKeywordValue)) {
            String wildcardKeyword = NewsHistoryAgent.turnKeywordIntoWildcard(searchNewsByKeywordValue);
            keywordsAttribute = NewsKeywordsAttribute.valueOf(wildcardKeyword);
        }
        // The watchlist filter asks for the MAX count, presumably to leave enough rows after
        // client-side filtering; otherwise DEFAULT is used.
        NewsCountAttribute countAttribute = isWatchListFilterOn ? NewsCountAttribute.MAX : NewsCountAttribute.DEFAULT;
        newsHistoryAgent.setSubscription(symbolSet, countAttribute, keywordsAttribute);
    }

    /**
     * Priority: an empty watchlist message first, then the symbol template such as "News on XYZ…",
     * then the generic text.
     */
    protected String getPlaceholderMessage() {
        if (isWatchListFilterOn && getWatchlistSymbols().isEmpty())
            return AbstractWatchListPanel.THIS_WATCHLIST_HAS_NO_SYMBOLS;
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol != null && !symbol.isEmpty())
            return String.format(NEWS_WILL_APPEAR_HERE_SYMBOL_TEMPLATE, symbol);
        return NEWS_WILL_APPEAR_HERE;
    }

    // ==================== table factory methods ====================

    private NewsNodeTable createTable() {
        NewsNodeTable table = UIName.set(new NewsNodeTable(cd), "LiveNewsGadget.6");
        // Rows cannot be selected even though single selection mode is set.
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The show-details action is registered on cd each time a table is built.
        ActionRegistry.registerAction(cd, NewsActionItem.SHOW_DETAILS, new NewsActionItem());

        // isWatchListFilterOn is still false here, so the first rows are the agent's news without
        // a watchlist filter.
        List<NewsEntity> newsEntities = getNewsEntities();
        table.setNewsEntities(newsEntities);

        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                JTableHeader header = (JTableHeader) me.getComponent();
                int column = header.columnAtPoint(me.getPoint());
                // == binds tighter than ^, so this reads column == 1 && ((sorting == ASC) ^
                // keepMaximum); for example, an ASC sort with keepMaximum false gives true ^
                // false, and the mode is inverted.
                if (column == 1 && table.getSortingModel().getSorting() == SortingMode.ASC ^ sbModel.isKeepMaximum())
                    sbModel.invertMode();
            }
        });

        // Runs on each model change: an empty table shows the placeholder message, any rows clear
        // it.
        table.getModel().addTableModelListener(e -> {
            if (table.getRowCount() == 0)
                TosPlaceholderStatusKeyUtil.setText(statusCd, getPlaceholderMessage());
            else
                TosPlaceholderStatusKeyUtil.clearText(statusCd);
        });

        // Initial order is descending by the TIME column.
        table.getSortingModel().setSorting(NewsEntityColumn.getColumns().get("TIME"), SortingMode.DESC);

        return table;
    }

    private JPanel createTablePanel(NewsNodeTable table) {
        // The table is wrapped with a progress view bound to statusCd, so the placeholder and
        // progress text show over the table area.
        JScrollPane scroll_pane = UIName.set(new RubberScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, table)), "LiveNewsGadget.3");
        scroll_pane.setBorder(BorderFactory.createEmptyBorder());

        // A fresh vertical bar is given sbModel so the scroll position follows the keep-bounds
        // rules.
        JScrollBar sb = scroll_pane.createVerticalScrollBar();
        sb.setModel(sbModel);
        scroll_pane.setVerticalScrollBar(sb);

        // The viewport's view is the wrapper rather than the table, so the header is installed
        // here by hand.
        scroll_pane.setColumnHeaderView(table.getTableHeader());

        JPanel table_panel = UIName.set(new JPanel(new BorderLayout()), "LiveNewsGadget.4");
        if (standalone) {
            DescriptiveSymbolSelector symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd, WatchListMenuMode.SIMPLE), "LiveNewsGadget.2");

            // The button starts from the shared keyword value and the user's most recent keywords.
            searchNewsByKeywordButton = UIName.set(new SearchNewsByKeywordButton(cd, searchNewsByKeywordValue, UserProperties.get(cd, UserProperty.MOST_RECENT_KEYWORDS)), "LiveNewsGadget.7");
            symbolSelector.addComponent(searchNewsByKeywordButton, 400, 50);

            // The initial keyword comes from cd, while later changes are heard on statusCd.
            updateKeyword(SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd));
            statusCd.addListener(SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY, this);

            JPanel managePanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEADING, true, 0, 0)), "LiveNewsGadget.1");
            managePanel.add(UIName.set(new CompanyProfileButton(cd), "LiveNewsGadget.5"));
            symbolSelector.addManagePanel(managePanel);

            table_panel.add(symbolSelector, BorderLayout.NORTH);
        }
        table_panel.add(scroll_pane, BorderLayout.CENTER);
        return table_panel;
    }

    /**
     * The button is null in non-standalone mode. The subscription itself takes its keyword from
     * statusCd's property, which again overwrites the static field.
     */
    public void updateKeyword(String keyword) {
        searchNewsByKeywordValue = keyword;
        if (searchNewsByKeywordButton != null) {
            searchNewsByKeywordButton.updateKeyword(keyword);
        }
        updateNewsSubscription();
    }

    @Override
    public void newsUpdated(NewsSubscriptionState state) {
        List<NewsEntity> list = getNewsEntities();
        if (!Strings.isNullOrEmpty(SymbolProperty.KEY.getValue(cd)))
            list = filterMessageNews(list);
        table.setNewsEntities(list);
    }

    private List<NewsEntity> getNewsEntities() {
        // An empty watchlist yields no rows without querying the agent; with the filter off, an
        // empty set is passed to getNews.
        if (isWatchListFilterOn && getWatchlistSymbols().isEmpty())
            return Collections.emptyList();
        Collection<String> filterSymbols = isWatchListFilterOn ?
            getWatchlistSymbols() : Collections.emptySet();
        return newsHistoryAgent.getNews(filterSymbols);
    }

    /**
     * Null from the property becomes an empty set, so callers can call isEmpty safely.
     */
    private Set<String> getWatchlistSymbols() {
        Set<String> result = SymbolFilterProperty.SYMBOLS.getValue(cd);
        return result != null ? result : Collections.emptySet();
    }

    /**
     * Filters out message news from the list
     * @param list The list of news to filter
     * @return a new list of news without messages
     */
    private static List<NewsEntity> filterMessageNews(List<NewsEntity> list) {
        // Returns a new list and leaves the input unchanged.
        return list.stream()
            .filter(n -> !(n instanceof MessageNewsEntity))
            .collect(Collectors.toList());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // The keyword is restored only when keyword search is allowed; a missing entry restores
        // "".
        if (NewsReaderUtils.isSearchNewsByKeywordAllowed(cd))
            updateKeyword(node.get("KEYWORD", ""));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // The value is taken from cd's property, not from the static field.
        if (NewsReaderUtils.isSearchNewsByKeywordAllowed(cd))
            node.put("KEYWORD", SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd));
    }
}
