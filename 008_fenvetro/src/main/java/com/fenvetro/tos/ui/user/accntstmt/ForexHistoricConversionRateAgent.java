/*
 * Caches historic conversion rates by day id, loaded with FIND_FOREX_CONVERSION_RATES_FOR_DAY.
 * requestsMarks holds the days with a request in flight, so repeated asks send no duplicates.
 * listeners holds the callbacks waiting for a day. requestRatesForDay calls back at once on a
 * cache hit and otherwise queues the callback. getRatesForDay returns an empty list while a day is
 * loading. DbConvRatesUpdate messages either refresh one cached day or drop the whole cache.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Agent that receives historical conversion rates of requested days.
 * Maintains cache of requested days.
 * Owns logic of rates cache invalidation caused by db-rates updates.
 */
public class ForexHistoricConversionRateAgent implements RequestListener<Request> {
    private final Map<Integer, List<ConversionRate>> ratesByDay;
    private final ContextDescriptor cd;
    /**
     * Days whose request is in flight; a day is removed when its reply arrives, success or error.
     */
    private final Set<Integer> requestsMarks = new HashSet<>();
    private final Map<Integer, List<Consumer<Integer>>> listeners = new HashMap<>();

    public ForexHistoricConversionRateAgent(ContextDescriptor cd) {
        this.cd = cd;
        ratesByDay = new HashMap<>();

        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setCacheSubscription("DbConvRatesUpdate", this::onConversionRatesCacheMessage);
    }

    private void requestConversionRates(int dayId) {
        if (requestsMarks.contains(dayId)) {
            return;
        }
        new Request(this, cd, AccountManagementDescriptor.FIND_FOREX_CONVERSION_RATES_FOR_DAY,
                new Object[]{dayId})
                .setListener(this).send();
        requestsMarks.add(dayId);
    }

    public void requestCompleted(Request request) {
        BeanMethod method = request.getMethod();
        Integer dayId = (Integer)request.getParams()[0];
        // On error the waiting consumers are dropped without being called, and the mark is cleared
        // so that a later ask retries.
        if (request.checkError()) {
            listeners.remove(dayId);
            requestsMarks.remove(dayId);
            return;
        }
        if (method == AccountManagementDescriptor.FIND_FOREX_CONVERSION_RATES_FOR_DAY) {
            List<ConversionRate> result = (List<ConversionRate>) request.getResult();
            ratesByDay.put(dayId, result);
            requestsMarks.remove(dayId);
            if (listeners.containsKey(dayId)) {
                // The rates are stored before the consumers run, so a consumer can read them
                // through getRatesForDay.
                listeners.remove(dayId).forEach(c -> c.accept(dayId));
            }
        }
    }

    public void requestRatesForDay(int dayId, Consumer<Integer> consumer) {
        if (!ratesByDay.containsKey(dayId)) {
            listeners.computeIfAbsent(dayId, k -> new ArrayList<>()).add(consumer);
            requestConversionRates(dayId);
        } else {
            consumer.accept(dayId);
        }
    }

    /**
     * While a day is loading, the empty list cannot be told apart from a day that has no rates.
     */
    public List<ConversionRate> getRatesForDay(int dayId) {
        if (ratesByDay.containsKey(dayId)) {
            return ratesByDay.get(dayId);
        }
        requestConversionRates(dayId);
        return Collections.emptyList();
    }

    private void onConversionRatesCacheMessage(CacheMessage cm) {
        // Opcode 2 carries a day id and refetches only a day already cached; the old rates keep
        // being served until the reply replaces them. Any other opcode clears the rates and marks
        // but not the listeners, so consumers of a request in flight are still called when it
        // returns.
        if (cm.getOpcode() == 2) {
            Integer dayId = (Integer) cm.getData();
            if (ratesByDay.containsKey(dayId)) {
                // The mark is cleared first so that requestConversionRates sends even if a fetch
                // for this day is already in flight.
                requestsMarks.remove(dayId);
                requestConversionRates(dayId);
            }
        } else {
            requestsMarks.clear();
            ratesByDay.clear();
        }
    }
}
