/*
 * Static helpers for news reader panels. They build a detached context whose left panel shows the
 * live news gadget, copy a symbol or watchlist filter from a context onto a panel, create panels
 * in table mode with the details-at-bottom layout, and check the keyword search permission.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.toschart.news.NewsType;

public class NewsReaderUtils {
    static final String KEYWORD = "KEYWORD";
    static final int ORDER_WEIGHT_SEARCH_NEWS_BY_KEYWORD = 400;
    static final int SHRINK_WEIGHT_SEARCH_NEWS_BY_KEYWORD = 50;

    private NewsReaderUtils() {
        // empty
    }

    public static ContextDescriptor createDetachedReaderContext(ContextDescriptor cd) {
        ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
        detachedContext.bind(TraderInterfacePanel.GADGET_IN_LEFT_PANEL);
        // The left-panel gadget property is bound to the new context first and then given the live
        // news gadget's visible name, a display string rather than the enum constant.
        TraderInterfacePanel.GADGET_IN_LEFT_PANEL.setValue(detachedContext, GadgetType.LIVE_NEWS.getVisibleName());
        return detachedContext;
    }

    public static void applyFilteringFromContext(ContextDescriptor cd, NewsReaderPanel newsReaderPanel) {
        String symbol = SymbolProperty.KEY.getValue(cd);
        Integer watchListValue = SymbolFilterProperty.WATCHLIST.getValue(cd);

        // Checked only when assertions are enabled. Otherwise, if both are set, the symbol branch
        // below wins and the watchlist is ignored.
        assert (symbol == null || symbol.isEmpty() || watchListValue == null || watchListValue == 0) :
                "Filtering from context with both Symbol and WatchListValue";
        if (symbol != null && !symbol.isEmpty()) {
            newsReaderPanel.setSymbol(symbol);
        } else if (watchListValue != null && watchListValue != 0) {
            newsReaderPanel.setSymbolFilter(watchListValue);
        } else {
            newsReaderPanel.setSymbol(null);
            newsReaderPanel.setSymbolFilter(0);
        }
    }

    public static NewsReaderPanel createNewsReaderPanel(ContextDescriptor detachedContext, NewsType type, NewsSource source) {
        // Built the same way as the live panel, except the flag is false and the given type and
        // source are applied.
        return new DiscreteNewsReaderPanel(detachedContext, getPanelParameters(type, source), false);
    }

    public static NewsReaderPanel createLiveNewsReaderPanel(ContextDescriptor detachedContext) {
        return new DiscreteNewsReaderPanel(detachedContext, getPanelParameters(null, null), true);
    }

    /**
     * Sets the same mode and layout as createDefaultPanelParameters. A null type or source leaves
     * that field at its default, BOTH or null.
     */
    private static NewsReaderPanelParameters getPanelParameters(NewsType type, NewsSource source) {
        NewsReaderPanelParameters panelParameters = new NewsReaderPanelParameters();
        if (type != null)
            panelParameters.setType(type);
        if (source != null)
            panelParameters.setSource(source);
        panelParameters.setLayout(NewsReaderPanel.Layout.DETAILS_BOTTOM);
        panelParameters.setNewsListPresentationMode(NewsReaderPanel.Modes.TABLE);
        return panelParameters;
    }

    public static boolean isSearchNewsByKeywordAllowed(ContextDescriptor cd) {
        // The passport is looked up from the context on every call, so nothing is cached here.
        UserPassport passport = UserPassportProperty.lookup(cd);
        return passport.isAllowed(FeaturePermission.SEARCH_NEWS_BY_KEYWORD_ACCESS);
    }
}
