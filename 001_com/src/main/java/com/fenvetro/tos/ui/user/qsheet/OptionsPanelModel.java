/*
 * Holds the option-sheet state for one context (current symbol, exchange, order template, strike
 * count and theo visibility) and broadcasts each change to registered Listener objects. The symbol
 * follows the context's SymbolProperty after passing through Util.dropExchange. Each symbol change
 * re-subscribes the InstrumentAgent to the symbol's class symbol and then fires
 * onInstrumentChange. Agent events naming the current symbol take the same renew-and-notify path,
 * and panels then rebuild from getInstrumentClass and getTemplateSeriesList. The symbol, template,
 * strike-count and theo setters return silently when the value is unchanged; setActiveExchange,
 * setStrikeRange and setFilter notify on every call, and setThinkBack never notifies.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OptionsPanelModel {

    /**
     * Strike count used at start and restored by resetStrikeQuantity.
     */
    private static final int DEFAULT_STRIKE_QUANTITY = 4;

    /**
     * Being a HashSet, notification order is unspecified, and adding an equal listener twice
     * registers it once.
     */
    private final Set<Listener> listeners = new HashSet<Listener>();
    private final InstrumentAgent instrumentAgent;
    private final ContextDescriptor cd;

    /**
     * Null when no symbol is set; it is never the empty string, because setSymbol maps empty to
     * null before storing.
     */
    private String symbol;
    private ExchangeItem exchange = ExchangeItem.getDefaultExchange();
    private OrderTemplate template = OrderTemplate.SINGLE;
    private int strikeQuantity = DEFAULT_STRIKE_QUANTITY;

    private boolean isTheoVisible = true;

    private boolean isThinkBack;

    private final TosColumnList callColumnList, putColumnList;

    public OptionsPanelModel(ContextDescriptor cd) {
        this.cd = cd;
        callColumnList = TosColumnListFactory.createColumnList();
        putColumnList = TosColumnListFactory.createColumnList();

        instrumentAgent = new InstrumentAgent(cd);

        // Keeps the model's symbol in step with the context; setSymbol ignores repeats, so a
        // refire of the same value sends no notifications.
        cd.addListener(SymbolProperty.KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                String newSymbol = Util.dropExchange(SymbolProperty.KEY.getValue(cd));
                setSymbol(newSymbol);
            }
        });

        // An on-demand mode change only re-subscribes; listeners get no onInstrumentChange from
        // this path.
        cd.addListener(OnDemandModeProperty.KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                renewSubscription();
            }
        });

        instrumentAgent.setListener(new InstrumentListener() {
            @Override
            public void onInstrumentEvent(InstrumentEvent e) {
                // Only root, class and ThinkBack option-class updates are handled, and only when
                // the event's symbol set contains the current symbol.
                if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
                        || e.getType() == InstrumentEventType.TB_OPTION_CLASS_UPDATE
                        || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
                    if (e.getSymbols().contains(symbol)) {
                        // do not process old updates on TB data
                        if (e.getType() == InstrumentEventType.TB_OPTION_CLASS_UPDATE) {
                            // A ThinkBack update stamped for a different day than the context's
                            // ThinkBack time (or now, via getTimeOrNow) is dropped without
                            // notifying.
                            if (!ThinkBackState.isSameDay(e.getTime(), ThinkBackState.getTimeOrNow(cd))) {
                                return;
                            }
                        }
                        processInstrumentChange();
                    }
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Normalises empty to null and returns on no change. Otherwise it fires onSymbolChange to
     * every listener before renewing the subscription and firing onInstrumentChange, so symbol
     * handlers run first. Example: null to "ABC" notifies ("ABC", null); "ABC" to "" notifies
     * (null, "ABC").
     */
    public void setSymbol(@Nullable String symbol) {
        if (symbol != null && symbol.isEmpty())
            symbol = null;
        if (this.symbol == null && symbol == null || this.symbol != null && this.symbol.equals(symbol))
            return;
        String oldSymbol = this.symbol;
        this.symbol = symbol;
        for (Listener listener : listeners)
            listener.onSymbolChange(symbol, oldSymbol);
        if (oldSymbol == null || !oldSymbol.equals(symbol))
            processInstrumentChange();
    }

    ExchangeItem getActiveExchange() {
        return exchange;
    }

    public void setActiveExchange(MixedOCFilter filter) {
        // All-exchanges mode maps to the default exchange; otherwise the filter's selected
        // exchange is used.
        ExchangeItem newExchange = filter.isAllExchanges() ? ExchangeItem.getDefaultExchange() : filter.getSelectedExchange();
        // A null selection leaves the exchange as is and sends no event. There is no equality
        // check, so re-selecting the same exchange still notifies.
        if (newExchange == null || exchange == null)
            return;
        ExchangeItem oldExchange = exchange;
        exchange = newExchange;
        for (Listener listener : listeners)
            listener.onExchangeChange(oldExchange, filter);
    }

    public OrderTemplate getTemplate() {
        return template;
    }

    public void setTemplate(OrderTemplate template) {
        // Compares by identity: the same template instance, or null to null, is a no-op.
        if (this.template == null && template == null || this.template != null && this.template == template)
            return;
        OrderTemplate oldTemplate = this.template;
        this.template = template;
        for (Listener listener : listeners)
            listener.onTemplateChange(template, oldTemplate);
    }

    public int getStrikeQuantity() {
        return strikeQuantity;
    }

    /**
     * No range check is made; any int, including zero or negative, is stored and broadcast along
     * with the caller's filter.
     */
    public void setStrikeQuantity(int strikeQuantity, MixedOCFilter filter) {
        if (this.strikeQuantity == strikeQuantity)
            return;
        int oldStrikeQuantity = this.strikeQuantity;
        this.strikeQuantity = strikeQuantity;
        for (Listener listener : listeners)
            listener.onStrikeQuantityChange(strikeQuantity, oldStrikeQuantity, filter);
    }

    /**
     * Holds no state; it only forwards the filter to every listener's onStrikeRangeChange.
     */
    public void setStrikeRange(MixedOCFilter filter) {
        for (Listener listener : listeners)
            listener.onStrikeRangeChange(filter);
    }

    public void resetStrikeQuantity(MixedOCFilter filter) {
        setStrikeQuantity(DEFAULT_STRIKE_QUANTITY, filter);
    }

    public boolean isThinkBack() {
        return isThinkBack;
    }

    /**
     * Stored without notifying listeners.
     */
    public void setThinkBack(boolean thinkBack) {
        isThinkBack = thinkBack;
    }

    /**
     * The exchange is re-applied only when clearing the filter's selection reports a change;
     * setActiveExchange then reads the cleared filter.
     */
    public void resetExchange(MixedOCFilter filter) {
        boolean exchangeChanged = filter.clearSelectedExchange();
        if (exchangeChanged)
            setActiveExchange(filter);
    }

    public TosColumnList getCallColumnList() {
        return callColumnList;
    }

    public TosColumnList getPutColumnList() {
        return putColumnList;
    }

    public void setTheoVisible(boolean theoVisible) {
        if (theoVisible == isTheoVisible)
            return;
        isTheoVisible = theoVisible;
        for (Listener listener : listeners)
            listener.onTheoVisibilityChange(isTheoVisible);
    }

    public Instrument getInstrument() {
        return instrumentAgent.getInstrument(symbol);
    }

    /**
     * Null when no symbol is set; otherwise whatever the agent returns for the symbol.
     */
    public List<Strike> getTradedStrikes() {
        if (symbol == null)
            return null;
        return instrumentAgent.getTradedStrikes(symbol);
    }

    /**
     * Wraps each option series of the class with the current template, keeping the class's series
     * order. Returns null if there is no symbol or class, and an empty list when the class has no
     * series. The series are first copied into a new list before iterating.
     */
    public List<TemplateSeries> getTemplateSeriesList(InstrumentClass ic) {
        if (symbol == null || ic == null)
            return null;
        List<TemplateSeries> templateSerieses = new ArrayList<TemplateSeries>();
        List<OptionSeries> seriesMonthList = new ArrayList<OptionSeries>(ic.getOptionSerieses());
        for (OptionSeries optionSeries : seriesMonthList)
            templateSerieses.add(new TemplateSeries(ic, optionSeries, template));
        return templateSerieses;
    }

    public InstrumentClass getInstrumentClass() {
        if (symbol == null)
            return null;
        return instrumentAgent.getInstrumentClass(symbol);
    }

    /**
     * True when there is no symbol, no instrument class or no series; the sheet panel uses it to
     * choose between the list and the no-options label.
     */
    public boolean isOptionsListEmpty() {
        List<TemplateSeries> seriesList = getTemplateSeriesList(getInstrumentClass());
        return seriesList == null || seriesList.isEmpty();
    }

    /**
     * Subscribes to the class symbol of the current symbol, or to nothing when the symbol is null.
     * In historical ThinkBack mode an identical subscription is left untouched; in any other mode
     * it is set again on every call.
     */
    private void renewSubscription() {
        Set<String> newSubscription = symbol == null ? Collections.<String>emptySet() : Collections.singleton(InstrumentAgent.getClassSymbol(symbol));
        if (ThinkBackState.isHistorical(cd) && instrumentAgent.getSubscription().equals(newSubscription))
            return;
        instrumentAgent.setSubscription(newSubscription);
    }

    /**
     * Listeners are notified only after the subscription has been renewed.
     */
    private void processInstrumentChange() {
        renewSubscription();
        for (Listener listener : listeners)
            listener.onInstrumentChange();
    }

    public void setFilter(MixedOCFilter dataFilter) {
        for (Listener l : listeners)
            l.onFilterChange(dataFilter);
    }

    /**
     * Change callbacks; where the model keeps the previous value, it is passed alongside the new
     * one.
     */
    public interface Listener {

        void onSymbolChange(String symbol, String oldSymbol);

        void onExchangeChange(ExchangeItem oldExchange, MixedOCFilter mixedOCFilter);

        void onInstrumentChange();

        void onTemplateChange(OrderTemplate template, OrderTemplate oldTemplate);

        void onStrikeQuantityChange(int strikeQuantity, int oldStrikeQuantity, MixedOCFilter filter);

        void onTheoVisibilityChange(boolean visible);

        void onFilterChange(MixedOCFilter dataFilter);

        void onStrikeRangeChange(MixedOCFilter filter);
    }

    /**
     * Empty implementation of every callback, so a listener overrides only the events it needs.
     */
    public static abstract class Adapter implements Listener {

        @Override
        public void onSymbolChange(String symbol, String oldSymbol) {
        }

        @Override
        public void onExchangeChange(ExchangeItem oldExchange, MixedOCFilter mixedOCFilter) {
        }

        @Override
        public void onInstrumentChange() {
        }

        @Override
        public void onTemplateChange(OrderTemplate template, OrderTemplate oldTemplate) {
        }

        @Override
        public void onStrikeQuantityChange(int strikeQuantity, int oldStrikeQuantity, MixedOCFilter filter) {
        }

        @Override
        public void onTheoVisibilityChange(boolean theoVisible) {
        }

        @Override
        public void onFilterChange(MixedOCFilter dataFilter) {
        }

        @Override
        public void onStrikeRangeChange(MixedOCFilter filter) {
        }
    }

}
