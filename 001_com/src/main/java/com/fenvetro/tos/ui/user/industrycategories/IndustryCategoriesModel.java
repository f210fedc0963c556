/*
 * Keeps the data behind an industry-categories display and decides which view it shows. It builds
 * one provider per configured item type from a static factory table and hands each provider this
 * model. dataUpdated merges the providers' sectors into a flat list and a name-to-industry map.
 * Selecting an industry switches to a loading state and passes the industry to its provider.
 * setSymbols then waits, through the instrument agent subscription, until every symbol has an
 * instrument before the view is told to show them. The state field records the current stage and
 * decides which view calls are made.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;
import com.fenvetro.tos.ui.user.industrycategories.provider.DataProvider;
import com.fenvetro.tos.ui.user.industrycategories.provider.EtfDataProvider;
import com.fenvetro.tos.ui.user.industrycategories.provider.FuturesWatchListDataProvider;
import com.fenvetro.tos.ui.user.industrycategories.provider.GICSDataProvider;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.lang.String.format;

public class IndustryCategoriesModel implements InstrumentListener {
    private static final Logging log = Logging.getLogging(IndustryCategoriesModel.class);
    private final List<SectorItem> sectors = new ArrayList<>();
    /**
     * Rebuilt on every dataUpdated; if two industries share a name, the one reached later wins.
     */
    private final Map<String /*industry name*/, IndustryItem> map = new HashMap<>();
    /**
     * An EnumMap, so providers are visited in enum declaration order, which fixes the order of the
     * sectors list.
     */
    private final Map<IndustryItemType, DataProvider> providers = new EnumMap<>(IndustryItemType.class);
    /**
     * Symbols from the last setSymbols call that had no instrument yet; entries are removed as
     * instrument events name them.
     */
    private final Set<String> waitingForInstruments = new HashSet<>();
    private final IndustryCategoriesView panel;
    private final ContextDescriptor cd;
    private final FundamentalsAnalyticsReporter analyticsReporter;
    private final InstrumentAgent instrumentAgent;
    private final String headerText;

    /**
     * The last symbol list shown or being loaded; it is kept only while the state is INDUSTRY and
     * is compared in setSymbols to skip a repeated identical list.
     */
    private List<String> selectedSymbols = Collections.emptyList();
    protected ViewState state;
    private IndustryItem selectedIndustry;

    public IndustryCategoriesModel(ContextDescriptor cd, IndustryCategoriesView panel, Configuration configuration) {
        this.cd = cd;
        this.panel = panel;
        this.headerText = configuration.getTitle();
        this.analyticsReporter = new FundamentalsAnalyticsReporter(cd);
        this.instrumentAgent = new InstrumentAgent(cd);
        this.instrumentAgent.setListener(this);
        for (IndustryItemType type : configuration.getTypes()) {
            // A type with no entry in FACTORIES gives null here and makes the constructor throw.
            // Providers receive this model before state is set.
            providers.put(type, FACTORIES.get(type).create(cd, this));
        }
        // Set last, so state is null while providers are being created; sectorsUpdated relies on
        // that.
        this.state = ViewState.EMPTY;
    }

    void dataUpdated() {
        // Both collections are rebuilt from scratch, so the list returned by getSectors changes in
        // place.
        sectors.clear();
        map.clear();
        providers.values().stream()
            .flatMap(dataProvider -> dataProvider.getSectors().stream())
            .peek(sectors::add)
            .flatMap(sector -> sector.getIndustries().stream())
            .forEach(group -> map.put(group.getName(), group));
        log.info(format("dataUpdated, sectors: %s", sectors));
        // From EMPTY, the first non-empty data always leads to SECTORS_LOADING. SECTORS is reached
        // on a later call, from EMPTY or SECTORS_LOADING, once every provider reports ready. In
        // the other states the data is refreshed but nothing is redrawn.
        if (state == ViewState.EMPTY && !sectors.isEmpty()) {
            setState(ViewState.SECTORS_LOADING);
            panel.showSectorsInternal();
        } else if ((state == ViewState.EMPTY || state == ViewState.SECTORS_LOADING) && isAllProvidersReady()) {
            setState(ViewState.SECTORS);
            panel.showSectorsInternal();
        }
    }

    private boolean isAllProvidersReady() {
        // True for an empty provider map, since allMatch on an empty stream returns true.
        return providers.values().stream().allMatch(DataProvider::ready);
    }

    private void setState(ViewState state) {
        this.state = state;
        // Leaving INDUSTRY empties the cache, so the same list passed to setSymbols later is
        // processed again instead of ignored.
        if (state != ViewState.INDUSTRY) {
            // clear cached symbols
            selectedSymbols = Collections.emptyList();
        }
    }

    public List<SectorItem> getSectors() {
        return sectors;
    }

    public void sectorsUpdated() {
        // state is null only until the constructor's last line, so calls that arrive while
        // providers are still being built are ignored.
        if (state != null) {
            dataUpdated();
        }
    }

    public void showSectors() {
        // This can be called from any state and picks the view from provider readiness alone: all
        // providers ready gives SECTORS, partial data gives SECTORS_LOADING, and no data gives
        // EMPTY with the loading view.
        if (isAllProvidersReady()) {
            setState(ViewState.SECTORS);
            panel.showSectorsInternal();
        } else if (!sectors.isEmpty()) {
            // received data from some providers, but not from all, show sectors with loading indicator
            setState(ViewState.SECTORS_LOADING);
            panel.showSectorsInternal();
        } else {
            setState(ViewState.EMPTY);
            panel.showLoading();
        }
    }

    public String getSectorName() {
        // Empty string until an industry has been selected.
        return selectedIndustry == null ? "" : selectedIndustry.getSector();
    }

    public String getIndustryName() {
        return selectedIndustry == null ? "" : selectedIndustry.getName();
    }

    public void setSymbol(String symbol) {
        setState(ViewState.SYMBOL);
        // Publishes the symbol through the context's symbol property, then reports the choice to
        // analytics; the panel is not redrawn here.
        SymbolProperty.KEY.setValue(cd, symbol);
        analyticsReporter.reportSymbolSelectedFromCategory(symbol);
    }

    public void setIndustry(String link) {
        // The state and the loading view are set before the lookup; onInstrumentEvent shows the
        // symbols only while the state is still INDUSTRY_LOADING.
        this.setState(ViewState.INDUSTRY_LOADING);
        this.panel.showLoading();
        // link must be an industry name from the last dataUpdated, and its type must have a
        // provider; otherwise the next line throws a NullPointerException.
        this.selectedIndustry = this.map.get(link);
        this.providers.get(selectedIndustry.getType()).loadSymbols(selectedIndustry);
        this.analyticsReporter.reportCategorySelected(selectedIndustry.getName());
    }

    public void setSymbols(List<String> symbols) {
        // A non-empty list equal to the cached one is ignored, while an empty list is always
        // processed and shows an empty industry. Example: [A, B] arriving twice while in INDUSTRY
        // does nothing the second time.
        if (!symbols.isEmpty() && selectedSymbols.equals(symbols)) {
            return;
        }
        // Copied, so later changes to the caller's list don't alter the cache.
        selectedSymbols = new ArrayList<>(symbols);
        waitingForInstruments.clear();
        // filter out instruments which are available in Instrument Agent and wait for all others
        symbols.stream()
            .filter(symbol -> instrumentAgent.getInstrument(symbol) == null)
            .forEach(waitingForInstruments::add);
        if (waitingForInstruments.isEmpty()) {
            showIndustrySymbols();
        } else {
            // subscribe and wait for instruments
            instrumentAgent.setSubscription(new HashSet<>(symbols));
        }
    }

    private void showIndustrySymbols() {
        setState(ViewState.INDUSTRY);
        panel.showIndustrySymbols(selectedSymbols);
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // An empty subscription means nothing is awaited, so stray events are ignored.
        if (instrumentAgent.getSubscription().isEmpty()) {
            return;
        }
        // Example: with {A, B} waiting, an event for A leaves {B} and nothing else happens. An
        // event for B then empties the set and clears the subscription. The symbols are shown only
        // if the state is still INDUSTRY_LOADING.
        waitingForInstruments.removeAll(e.getSymbols());
        if (waitingForInstruments.isEmpty()) {
            instrumentAgent.setSubscription(Collections.emptySet());
            if (state == ViewState.INDUSTRY_LOADING) {
                showIndustrySymbols();
            }
        }
    }

    /**
     * Redraws the current view from cached data; EMPTY, INDUSTRY_LOADING and SYMBOL make no call.
     */
    public void updatePanel() {
        if (state == ViewState.SECTORS_LOADING || state == ViewState.SECTORS) {
            panel.showSectorsInternal();
        } else if (state == ViewState.INDUSTRY) {
            panel.showIndustrySymbols(selectedSymbols);
        }
    }

    public InstrumentAgent getInstrumentAgent() {
        return instrumentAgent;
    }

    public String getHeaderText() {
        return headerText;
    }

    private interface ProviderFactory {
        DataProvider create(ContextDescriptor cd, IndustryCategoriesModel model);
    }

    /**
     * Maps each item type to a provider constructor; it is filled by the static block below when
     * the class is initialized, before any instance is built.
     */
    private static final Map<IndustryItemType, IndustryCategoriesModel.ProviderFactory> FACTORIES = new EnumMap<>(IndustryItemType.class);

    static {
        FACTORIES.put(IndustryItemType.GICS, GICSDataProvider::new);
        FACTORIES.put(IndustryItemType.FUTURES_WATCHLIST, FuturesWatchListDataProvider::new);
        FACTORIES.put(IndustryItemType.ETF, EtfDataProvider::new);
    }
}
