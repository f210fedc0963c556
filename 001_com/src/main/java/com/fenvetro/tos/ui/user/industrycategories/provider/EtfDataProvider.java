/*
 * Offers a single ETF sector with one fixed fund item, built once the ETF agent first delivers a
 * non-empty symbol list. Every later event refreshes the cached symbols. Choosing the item sends
 * whatever is cached to the model, so no request is made for each item.
 */
package com.fenvetro.tos.ui.user.industrycategories.provider;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundAgent;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundEvent;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.etf.EtfValueProvider;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesModel;
import com.fenvetro.tos.ui.user.industrycategories.item.EtfIndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EtfDataProvider extends DataProvider implements ExchangeTradedFundAgent.Listener {
    private static final String EXCHANGE_TRADED_FUND = LocalizerHook.getString_u(
        "userbase.industrycategories.provider.EtfDataProvider.ExchangeTradedFunds",
        "Exchange-Traded Funds"
    );

    private final List<SectorItem> sectors = new ArrayList<>();
    private final List<String> availableSymbols = new ArrayList<>();
    private boolean ready;

    public EtfDataProvider(ContextDescriptor cd, IndustryCategoriesModel model) {
        super(cd, model);
        // Asks the agent only for symbol events, which arrive in onEvent.
        ExchangeTradedFundAgent agent = new ExchangeTradedFundAgent(cd,
            new ExchangeTradedFundEvent.Type[]{ExchangeTradedFundEvent.Type.SYMBOLS}
        );
        agent.setListener(this);
    }

    @Override
    public void loadSymbols(IndustryItem item) {
        // The item is ignored. The provider's own list is passed, and later events clear and
        // refill that same list in place.
        symbolsLoaded(availableSymbols);
    }

    @Override
    public boolean ready() {
        return ready;
    }

    @Override
    @NotNull
    public List<SectorItem> getSectors() {
        return sectors;
    }

    public void onEvent(ExchangeTradedFundEvent event) {
        List<String> symbols = event.getSymbols();
        // Copies only when the content differs, so a repeated [A, B] after [A, B] leaves the list
        // untouched.
        if (!availableSymbols.equals(symbols)) {
            availableSymbols.clear();
            availableSymbols.addAll(symbols);
        }
        // This runs once. The first non-empty list sets ready and adds the sector. Later events,
        // or an empty first list, add nothing, so the sector is never added twice.
        if (!ready && !symbols.isEmpty()) {
            ready = true;
            // For a now we are supporting only one ETF
            EtfIndustryItem industryItem = new EtfIndustryItem(EXCHANGE_TRADED_FUND, EtfValueProvider.STATE_STREET_GLOBAL_ADVISORS);
            sectors.add(new SectorItem(EXCHANGE_TRADED_FUND, Collections.singletonList(industryItem))); // put only one provider
            sectorsUpdated();
        }
    }
}
