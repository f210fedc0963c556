/*
 * Shows news for one symbol in one news category inside its own detached frame. showNews builds
 * the frame around a new panel. The constructor stores the symbol in the panel's context and
 * subscribes two agents: a quote agent that feeds the header description, and a news-history agent
 * limited to one news source and the category keyword. Each news update passes through filter,
 * which keeps entries for the symbol published since the category's last reset. It then goes to
 * setNews, which reconciles those entries, keyed by news code, with the drop-down components held
 * both in dropdowns and in the content panel.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.QuoteDisplayControl;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.tface.NewsNewsEntity;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileButton;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.MTNewsCategory;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.toschart.news.NewsKeywordsAttribute;
import com.fenvetro.toschart.news.NewsSourcesAttribute;
import com.fenvetro.toschart.news.NewsSymbolAttribute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

class MTNewsPanel extends JPanel implements Exportable {

    @NonNls
    private static final Logging log = Logging.getLogging(MTNewsPanel.class);
    /**
     * Shared by the symbol and description labels so both header labels size alike; both scale
     * factors are 1.0.
     */
    private static final ResourceGetter<LabelSizeScheme> LABEL_SIZE_SCHEME_GETTER = new SingleResourceGetter(laf -> new LabelSizeSchemeImpl(Float.valueOf(1.0F), Float.valueOf(1.0F), null, null));
    /**
     * Arguments are positional: gadget visible name, symbol, then category full name, matching the
     * order getTitle passes them.
     */
    private static final String TITLE_FORMAT = LocalizerHook.getString_u("userbase.midnight.MTNewsPanel.TitleFormat", "%1$s for %2$s in category '%3$s'");


    private final ContextDescriptor cd;
    private final MTNewsCategory category;
    private final CustomLabel descriptionLabel;
    private final FullQuoteAgent fqa;
    /**
     * Maps a news code to the drop-down currently shown in content; setNews keeps the keys equal
     * to the codes of the last filtered list.
     */
    private final Map<String, MTNewsDropDown> dropdowns = new HashMap<>();
    private final JPanel content;
    private final NewsHistoryAgent newsHistoryAgent;


    /**
     * Creates a detached context under parentCD, builds the frame around a new panel, sizes it
     * with minimums, and centres it over base.
     */
    public static void showNews(ContextDescriptor parentCD, Component base, MTNewsCategory category, String symbol) {
        ContextDescriptor cd = DetachedFrame.createDetachedContext(parentCD, "mt-news");
        DetachedFrame detachedFrame = (DetachedFrame) UIName.set(new ChildFrame(cd), "MTNewsPanel.4");
        detachedFrame.getContentPane().setLayout(new BorderLayout());
        detachedFrame.getContentPane().add(UIName.set(new MTNewsPanel(cd, category, symbol), "MTNewsPanel.6"), "Center");
        detachedFrame.pack();
        // Enforces a minimum width of 65 font-size units converted to pixels for the look-and-feel
        // in use at base, if the packed width is narrower.
        int w = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(base), 65.0F);
        if (detachedFrame.getWidth() < w) {
            detachedFrame.setSize(w, detachedFrame.getHeight());
        }

        // Stretches the frame to at least the height of base so it lines up with the component it
        // was opened from.
        if (detachedFrame.getHeight() < base.getHeight()) {
            detachedFrame.setSize(detachedFrame.getWidth(), base.getHeight());
        }

        detachedFrame.setLocationRelativeTo(base);
        detachedFrame.setVisible(true);
        // The title reads "symbol - category full name - gadget name".
        detachedFrame.setTitleParameters(symbol + " - " + category.getFullName() + " - " + GadgetType.MIDNIGHT_TRADER.getVisibleName(), false);
    }


    private MTNewsPanel(ContextDescriptor cd, MTNewsCategory category, String symbol) {
        this.cd = cd;
        this.category = category;
        // The key is bound on this context before a value is set, so the symbol is stored locally;
        // the header controls and both agents below read it from cd.
        cd.bind(SymbolProperty.KEY);
        SymbolProperty.KEY.setValue(this.cd, symbol);
        cd.bind(MTGadget.SELECTED_CATEGORY_KEY);
        descriptionLabel = UIName.set(new CustomLabel(), "MTNewsPanel.2");
        descriptionLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
        fqa = new FullQuoteAgent(this.cd);
        fqa.setSubscription(Collections.singletonList(symbol));
        // The listener ignores its arguments and rereads the quote for the current symbol, so each
        // update fully recomputes the description.
        fqa.setListener((oms, type, updates) -> onFullQuotesUpdated());
        content = (JPanel) UIName.set(new PanelList(), "MTNewsPanel.3");
        // The constants 20 and 31 are Swing's vertical-as-needed and horizontal-never scroll bar
        // policies, so long news items wrap rather than scroll sideways.
        JScrollPane scrollPane = UIName.set(new JScrollPane(content, 20, 31), "MTNewsPanel.10");
        scrollPane.getVerticalScrollBar().setUnitIncrement(LAFUtil.getRowHeight());
        setLayout(new BorderLayout());
        add(createHeaderPanel(symbol), "North");
        add(scrollPane, "Center");
        newsHistoryAgent = NewsHistoryAgent.createAgent(cd);
        newsHistoryAgent.setListener(state -> {
            setNews(filter(newsHistoryAgent.getNews()));
        });
        // Subscribes only to the one symbol, restricted to a single news source and the category's
        // keyword. This happens last, after content and dropdowns exist, because the listener
        // writes to them.
        newsHistoryAgent.setSubscription(Collections.singleton(symbol), new NewsSymbolAttribute[]{NewsSourcesAttribute.valueOf(new NewsSource[]{NewsSource.MIDNIGHT_TRADER}), NewsKeywordsAttribute.valueOf(new String[]{category.getCategory().getKeyword()})});
    }


    private JPanel createHeaderPanel(String symbol) {
        CustomLabel symbolLabel = UIName.set(new CustomLabel(symbol), "MTNewsPanel.7");
        symbolLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
        symbolLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        QuoteDisplayControl quoteDisplay = UIName.set(new QuoteDisplayControl(cd, QuotePriceType.ALL), "MTNewsPanel.1");
        Component[] leftComponents = new Component[]{symbolLabel, descriptionLabel, quoteDisplay};
        Component[] rightComponents = new Component[]{UIName.set(new CompanyProfileButton(cd), "MTNewsPanel.8"), TitlePanel.createExpandLabel(this)};
        // Left side holds symbol, description and live quote; right side holds the company profile
        // button and an expand label for this panel.
        return new StaticSection((JComponent) UIName.set(new DefaultTitlePanel(leftComponents, rightComponents, true), "MTNewsPanel.9"));
    }


    @Override
    public String getTitle() {
        // Reads the symbol from cd at call time rather than caching it.
        return String.format(TITLE_FORMAT, GadgetType.MIDNIGHT_TRADER.getVisibleName(), SymbolProperty.KEY.getValue(cd), category.getFullName());
    }

    @Override
    @NonNls
    public String getFileNameSuffix() {
        return "UseTheNews";
    }

    @Override
    public long getFileTimestamp() {
        // Returns the current time on each call, so the timestamp reflects when it is asked for,
        // not when the news arrived.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        throw new IllegalArgumentException("Method not implemented yet.");
    }

    @Override
    public boolean canExport() {
        return false;
    }


    /**
     * Builds the description from the symbol's instrument, or leaves it empty when no quote or
     * instrument is available yet.
     */
    private void onFullQuotesUpdated() {
        FullQuote fq = fqa.getFullQuote(SymbolProperty.KEY.getValue(cd));
        Instrument instrument = fq == null ? null : fq.getInstrument();
        String description = "";
        if (instrument != null) {
            description = instrument.getLocalizedGUIDescription().trim();
            // For a product, the reference symbol's quote supplies an expiration or listed month
            // appended in parentheses, for example "Crude Oil (DEC)". This happens only once that
            // quote and its instrument are present; otherwise the plain description is kept.
            if (instrument.isProduct()) {
                FullQuote afq = fqa.getFullQuote(instrument.getRefSymbol());
                if (afq != null && afq.getInstrument() != null) {
                    description = instrument.getLocalizedGUIDescription().trim() + " (" + ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(afq.getInstrument()) + ")";
                }
            }
        }

        descriptionLabel.setText(description);
    }


    /**
     * Returns an empty list for null or empty input. Entries that are not NewsNewsEntity are
     * silently dropped.
     */
    private List<NewsNewsEntity> filter(List<NewsEntity> news) {
        if (news != null && !news.isEmpty()) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            List<NewsNewsEntity> list = new ArrayList<>();

            for (NewsEntity newsEntity : news) {
                if (newsEntity instanceof NewsNewsEntity) {
                    NewsNewsEntity nne = (NewsNewsEntity) newsEntity;
                    // An entry whose summary does not list the symbol is logged and dropped rather
                    // than shown.
                    if (!nne.getSummary().getSymbols().contains(symbol)) {
                        log.error("News " + nne + "doesn't relate to symbol '" + symbol + "'");
                    } else if (nne.getTime() >= this.category.getPreviousResetTime()) {
                        // only news published since the category's last reset are shown
                        list.add(nne);
                    }
                }
            }

            return list;
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Reconciles the shown drop-downs with list by news code. For example, if A and B are shown
     * and the list holds B and C, B's body is updated in place, C is inserted at its sorted
     * position, and A is removed.
     */
    private void setNews(List<NewsNewsEntity> list) {
        Set<String> actualIDs = new HashSet<>();
        Set<MTNewsDropDown> addedComponents = new HashSet<>();

        for (NewsNewsEntity newsEntity : list) {
            String code = newsEntity.getCode();
            actualIDs.add(code);
            if (this.dropdowns.containsKey(code)) {
                this.dropdowns.get(code).updateNewsBody(newsEntity);
            } else {
                MTNewsDropDown dropDown = UIName.set(new MTNewsDropDown(newsEntity), "MTNewsPanel.5");
                this.dropdowns.put(code, dropDown);
                addedComponents.add(dropDown);
                this.content.add(dropDown, this.findIndex(dropDown));
            }
        }

        // This loop must run before the retainAll below, because it needs the stale entries still
        // in the map to find the components to remove.
        for (Map.Entry<String, MTNewsDropDown> entry : this.dropdowns.entrySet()) {
            if (!actualIDs.contains(entry.getKey())) {
                this.content.remove(entry.getValue());
            }
        }

        this.dropdowns.keySet().retainAll(actualIDs);
        if (this.content.getComponents().length > 0) {
            // a newly added topmost item is expanded
            MTNewsDropDown first = (MTNewsDropDown) this.content.getComponents()[0];
            if (addedComponents.contains(first)) {
                first.setExpanded(true);
            }
        }

        // Revalidates the whole panel after components have been added or removed.
        Util.trueLayout(this);
    }


    /**
     * Returns the index of the first existing drop-down that compares greater than the new one.
     * Inserting there keeps content ordered by the drop-downs' compareTo, provided every insertion
     * goes through this method. Every child of content is cast, so content must hold only
     * MTNewsDropDown components.
     */
    private int findIndex(MTNewsDropDown newsDropDown) {
        Component[] components = this.content.getComponents();
        int componentsLength = components.length;

        for (int i = 0; i < componentsLength; ++i) {
            Component c = components[i];
            if (((MTNewsDropDown) c).compareTo(newsDropDown) > 0) {
                return i;
            }
        }

        // No greater element was found; Container.add treats index -1 as appending at the end.
        return -1;
    }
}
