/*
 * Defines, for each ratings source in the stock overview, the UI pieces that show its rating: a
 * header cell, a panel of rating cells and a download link. Each constant holds a display name,
 * the report providers it stands for and a template array of rating cells, ordered from the worst
 * rating (reddest) to the best (greenest). createRatingsPanel copies those templates into a new
 * panel on every call, so panels never share cells. Two constants override the header to add a
 * help balloon, and one of them also swaps in a different download-link class. The two public
 * lists are fixed, ordered selections of constants for callers to choose from.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.ReportProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.reportsandratings.ReportsAndRatingsCentral;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public enum RatingComponentsProducer {

    /**
     * The header override passes only tooltip text, so the two-argument RatingHeaderCell
     * constructor supplies an empty header and the balloon shows the text alone.
     */
    RESEARCH_TEAM(Constants.RESEARCH_TEAM_NAME, ReportProvider.Provider.RESEARCH_TEAM,
            new RatingCell(RatingValue.REDUCE, RatingCell.REDDEST),
            new RatingCell(RatingValue.HOLD, RatingCell.YELLOW),
            new RatingCell(RatingValue.ACCUMULATE, RatingCell.GREENEST)
    ) {
        @Override
        public RatingHeaderCell createRatingHeader() {
            return UIName.set(new RatingHeaderCell(getScreenName(), RatingHeaderCell.getResearchTeamTooltipText()),
                    "RatingComponentsProducer.32");
        }
    },
    STANDARD_AND_POORS(Constants.S_P_CAPITAL_IQ_NAME, ReportProvider.Provider.STANDARD_AND_POORS,
            new StarsRatingCell(1, RatingCell.REDDEST),
            new StarsRatingCell(2, RatingCell.RED),
            new StarsRatingCell(3, RatingCell.YELLOW),
            new StarsRatingCell(4, RatingCell.GREEN),
            new StarsRatingCell(5, RatingCell.GREENEST)
    ),
    THE_STREET(Constants.THE_STREET_NAME, ReportProvider.Provider.THE_STREET,
            new RatingCell(RatingValue.SELL, RatingCell.RED),
            new RatingCell(RatingValue.HOLD, RatingCell.YELLOW),
            new RatingCell(RatingValue.BUY, RatingCell.GREEN)
    ),
    CREDIT_SUISSE("Credit Suisse", ReportProvider.Provider.CREDIT_SUISSE,
            new RatingCell(RatingValue.UNDERPERFORM, RatingCell.RED),
            new RatingCell(RatingValue.NEUTRAL, RatingCell.YELLOW),
            new RatingCell(RatingValue.OUTPERFORM, RatingCell.GREEN)
    ),
    ARGUS(Constants.ARGUS_ANALYSTS_NAME, ReportProvider.Provider.ARGUS,
            new RatingCell(RatingValue.SELL, RatingCell.RED),
            new RatingCell(RatingValue.HOLD, RatingCell.YELLOW),
            new RatingCell(RatingValue.BUY, RatingCell.GREEN)
    ),
    MORNINGSTAR(Constants.MORNINGSTAR_NAME, ReportProvider.Provider.MORNINGSTAR,
            new StarsRatingCell(1, RatingCell.REDDEST),
            new StarsRatingCell(2, RatingCell.RED),
            new StarsRatingCell(3, RatingCell.YELLOW),
            new StarsRatingCell(4, RatingCell.GREEN),
            new StarsRatingCell(5, RatingCell.GREENEST)
    ),
    /**
     * Uses the list constructor so that one row stands for two Provider values; getProviders
     * returns both, in this order.
     */
    REFINITIV(Constants.REFINITIV_NAME, List.of(ReportProvider.Provider.REFINITIVE, ReportProvider.Provider.REFINITIV),
            new RatingCell(RatingValue.SELL, RatingCell.REDDEST),
            new RatingCell(RatingValue.UNDERPERFORM, RatingCell.RED),
            new RatingCell(RatingValue.HOLD, RatingCell.YELLOW),
            new RatingCell(RatingValue.OUTPERFORM, RatingCell.GREEN),
            new RatingCell(RatingValue.BUY, RatingCell.GREENEST)
    ),
    SCHWAB_EQUITY_RATINGS(Constants.SCHWAB_EQUITY_RATING_NAME, ReportProvider.Provider.SCHWAB_EQUITY_RATINGS,
            new RatingCell(RatingValue.F, RatingCell.REDDEST),
            new RatingCell(RatingValue.D, RatingCell.RED),
            new RatingCell(RatingValue.C, RatingCell.YELLOW),
            new RatingCell(RatingValue.B, RatingCell.GREEN),
            new RatingCell(RatingValue.A, RatingCell.GREENEST)
    ),
    /**
     * Four cells rather than the usual three or five, and both neutral cells share YELLOW. The
     * scale runs from AVOID at the reddest end to LONG at the greenest.
     */
    MARKET_EDGE(Constants.MARKET_EDGE_NAME, ReportProvider.Provider.MARKET_EDGE,
            new RatingCell(RatingValue.AVOID, RatingCell.REDDEST),
            new RatingCell(RatingValue.NEUTRAL_FROM_AVOID, RatingCell.YELLOW),
            new RatingCell(RatingValue.NEUTRAL_FROM_LONG, RatingCell.YELLOW),
            new RatingCell(RatingValue.LONG, RatingCell.GREENEST)
    ) {
        @Override
        public RatingHeaderCell createRatingHeader() {
            return UIName.set(new RatingHeaderCell(getScreenName(), RatingHeaderCell.getMarketEdgeTooltipHeader(),
                            RatingHeaderCell.getMarketEdgeTooltipText()),
                    "RatingComponentsProducer.15");
        }

        @Override
        public DownloadLink createDownloadLink(ContextDescriptor cd) {
            return (DownloadLink) UIName.set(new RatingComponentsProducer.MarketEdgeReportsDownloadLink(cd, TosIconFactory.getDownloadDocumentIcon(), Constants.VIEW),
                    "RatingComponentsProducer.20");
        }
    };

    /**
     * Static fields of an enum are initialized after all its constants, so these lists can refer
     * to the constants. The list order is the order the constants are listed in.
     */
    public static final List<RatingComponentsProducer> TDA_REPORT_COMPONENTS_LIST =
            List.of(RESEARCH_TEAM, STANDARD_AND_POORS, THE_STREET, MARKET_EDGE);
    public static final List<RatingComponentsProducer> SCHW_REPORT_COMPONENTS_LIST =
            List.of(STANDARD_AND_POORS, MARKET_EDGE, ARGUS, MORNINGSTAR, REFINITIV, SCHWAB_EQUITY_RATINGS);

    private final String screenName;
    private final List<ReportProvider.Provider> providers;
    /**
     * Templates only; they are never added to a panel themselves, because createRatingsPanel adds
     * copies.
     */
    private final AbstractRatingCell<?>[] ratingCells;

    /**
     * Wraps the single provider with List.of, which throws NullPointerException on a null
     * provider.
     */
    RatingComponentsProducer(String screenName, ReportProvider.Provider provider, AbstractRatingCell<?>... cellParams) {
        this(screenName, List.of(provider), cellParams);
    }

    RatingComponentsProducer(String screenName, List<ReportProvider.Provider> providers, AbstractRatingCell<?>... cellParams) {
        this.screenName = screenName;
        this.providers = providers;
        // The clone keeps later writes to the caller's varargs array from changing the templates.
        // It is shallow, so the cell objects themselves are still shared by every call.
        this.ratingCells = cellParams.clone();
    }

    /**
     * The default header has no help icon, just the name and date stacked in the cell itself.
     */
    public RatingHeaderCell createRatingHeader() {
        return UIName.set(new RatingHeaderCell(getScreenName()),
                "RatingComponentsProducer.13");
    }

    public RatingsPanel createRatingsPanel() {
        RatingsPanel ratingsPanel = UIName.set(new RatingsPanel(),
                "RatingComponentsProducer.16");

        // Iterates in declaration order, so the panel shows cells from worst to best. Adding
        // copies lets many panels exist at once without taking the template cells.
        for (AbstractRatingCell<?> ratingCell : ratingCells) {
            ratingsPanel.addCell(ratingCell.copy());
        }

        return ratingsPanel;
    }

    /**
     * The default link, labelled Download. It opens its URL through ReportsDownloadLink.openURL.
     */
    public DownloadLink createDownloadLink(ContextDescriptor cd) {
        return (DownloadLink) UIName.set(new ReportsDownloadLink(cd, TosIconFactory.getDownloadDocumentIcon(), Constants.DOWNLOAD),
                "RatingComponentsProducer.10");
    }

    String getScreenName() {
        return screenName;
    }

    private static class ReportsDownloadLink extends DownloadLink {

        private final ContextDescriptor cd;

        ReportsDownloadLink(ContextDescriptor cd, Icon icon, String text)
        {
            super(icon, text);
            this.cd = cd;
        }

        /**
         * Picks how to open urlStr, a field this class reads from DownloadLink. On a SCHW
         * platform, or whenever the override property is set, the ReportsAndRatingsCentral stored
         * in the context fetches a token and downloads. Otherwise the URL opens in the browser
         * directly.
         */
        @Override
        protected void openURL() {
            GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
            PlatformDcType pType = gp.getPlatformDc();

            // Any value of the property sends the call down the token path, even an empty string.
            // Only an unset property leaves the platform check to decide.
            String argusOverride = System.getProperty("ARGUS_OVERRIDE");

            if (PlatformDcType.SCHW == pType || argusOverride != null) {
                ReportsAndRatingsCentral cen = ReportsAndRatingsCentral.KEY.getValue(cd);
                cen.getTokenAndDownload(urlStr);
            }
            else {
                Browser.openURL(urlStr);
            }
        }
    }

    private static class MarketEdgeReportsDownloadLink extends DownloadLink {

        MarketEdgeReportsDownloadLink(ContextDescriptor cd, Icon icon, String text)
        {
            super(text);
        }
    }

    /**
     * Localized labels, each with an English fallback, used by the constants' constructors and the
     * download links.
     */
    private static class Constants {
        private static final String RESEARCH_TEAM_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.ResearchTeamName", "Research Team");
        private static final String S_P_CAPITAL_IQ_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.SPCapitalIqName", "CFRA");
        private static final String THE_STREET_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.TheStreetName", "The Street");
        private static final String MARKET_EDGE_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.MarketEdgeName", "Market Edge");
        private static final String ARGUS_ANALYSTS_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.ArgusAnalyst", "Argus Analysts");
        private static final String MORNINGSTAR_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.Morningstar", "Morningstar");
        private static final String REFINITIV_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.Refinitiv", "Refinitiv");
        private static final String SCHWAB_EQUITY_RATING_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.SchwabEquityRatings", "Schwab Equity Ratings");

        private static final String VIEW = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.View", "View");
        private static final String DOWNLOAD = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingComponentsProducer.Download", "Download");
    }

    /**
     * Returns a read-only view, so callers cannot change a constant's provider list.
     */
    public List<ReportProvider.Provider> getProviders() {
        return Collections.unmodifiableList(providers);
    }
}
