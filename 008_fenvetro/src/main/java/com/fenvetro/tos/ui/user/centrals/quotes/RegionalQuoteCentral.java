/*
 * Merges the items of all registered RegionalQuoteAgents into one regional-quote subscription.
 * resubscribeNow takes the union of every agent's items and drops items until at most 30 distinct
 * instruments remain. It then expands each symbol into its exchange-free form plus one variant for
 * each letter exchange from A to Z, and this expanded set replaces currentSubscription. An item is
 * either a plain symbol string or an OrderData, whose legs contribute their instruments' symbols;
 * items of any other type are ignored.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RegionalQuoteCentral extends BaseCentral<RegionalQuoteAgent> {

    public static final PropertyKey<RegionalQuoteCentral> KEY = new PropertyKey(RegionalQuoteCentral.class, false);

    /**
     * Max count of distinct instruments subscribed for regional quotes
     */
    private static final int MAX_INSTRUMENT_COUNT = 30;

    private final HashSet<Object> currentSubscription = new HashSet<Object>();

    public RegionalQuoteCentral(ContextDescriptor cd) {
        super(cd);
        cd.bind(RegionalQuoteCentral.KEY);
        RegionalQuoteCentral.KEY.setValue(cd, this);
    }

    @Override
    protected void resubscribeNow() {
        HashSet<Object> items = new HashSet<Object>();
        for (RegionalQuoteAgent agent : agents) {
            items.addAll(agent.getItems());
        }
        List<Object> itemsList = new ArrayList<Object>(items);
        // Items are removed from the front of a list copied from a HashSet, so the items dropped
        // follow hash order, not the order in which agents added them. A multi-leg order can count
        // as several instruments, so one removal can lower the count by more than one. An empty
        // list counts 0, so the loop does not run.
        while (getInstrumentNumber(itemsList) > MAX_INSTRUMENT_COUNT) {
            itemsList.remove(0);
        }

        // Each surviving symbol expands to up to 27 entries, so 30 instruments can give up to 810
        // symbols.
        Collection<String> newCurrentSubscription = getRegionalSymbolsForSubscription(itemsList);

        Set<Object> qcSubscribe = new HashSet<Object>(newCurrentSubscription);
        Set<Object> qcUnsubscribe = new HashSet<Object>(currentSubscription);
        qcUnsubscribe.removeAll(qcSubscribe);
        qcSubscribe.removeAll(currentSubscription);

        // The final set is cleared and refilled in place rather than reassigned.
        currentSubscription.clear();
        currentSubscription.addAll(newCurrentSubscription);

    }

    /**
     * Counts distinct symbols. Strings count as themselves and orders add each leg's instrument
     * symbol, so a string and an order leg with the same symbol count once.
     */
    private static int getInstrumentNumber(List<Object> items) {
        Set<Object> result = new HashSet<Object>();
        for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (item instanceof String) {
                result.add(item);
            }
            if (item instanceof OrderData) {
                OrderData order = (OrderData) item;
                int i = order.getLegsCount();
                // The pre-decrement walks legs from count-1 down to 0. An order with zero legs
                // adds nothing.
                while (--i >= 0)
                    result.add(order.getLeg(i).getInstrument().getSymbol());
            }
        }
        return result.size();
    }

    /**
     * For a string, adds dropExchange of it plus setExchange with each letter A to Z, which is up
     * to 27 entries; duplicates collapse in the result set. An order's legs are expanded by
     * recursing on a one-element collection that holds each leg's symbol.
     */
    private static Collection<String> getRegionalSymbolsForSubscription(Collection<?> items) {
        Set<String> result = new HashSet<String>();
        for (Object item : items) {
            if (item instanceof String) {
                List<String> symbols = new ArrayList<String>();
                symbols.add(SymbolUtil.dropExchange((String) item));
                for (char exchange = 'A'; exchange <= 'Z'; exchange++) {
                    symbols.add(SymbolUtil.setExchange((String) item, exchange));
                }
                result.addAll(symbols);
            }
            if (item instanceof OrderData) {
                OrderData order = (OrderData) item;
                int n = order.getLegsCount();
                for (int i = 0; i < n; i++) {
                    result.addAll(getRegionalSymbolsForSubscription(Collections.singleton(order.getLeg(i).getInstrument().getSymbol())));
                }
            }
        }
        return result;
    }

}
