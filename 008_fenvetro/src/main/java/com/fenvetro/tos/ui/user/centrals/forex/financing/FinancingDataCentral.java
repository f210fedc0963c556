/*
 * Caches forex conversion rates, overnight rates and prices per day id, plus financing profiles by
 * id, and fills each cache through asynchronous server requests. Getters return what is cached
 * now, or null after sending a request; each reply handler stores the result and notifies every
 * registered agent, so callers query again on notification. Day data is announced only when all
 * three day caches hold that day. A configuration-cache message naming financing profiles reloads
 * the profiles assigned to the current accounts.
 */
package com.fenvetro.tos.ui.user.centrals.forex.financing;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.LongMap;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class FinancingDataCentral extends BaseCentral<FinancingDataAgent> {
    private static final Logging log = Logging.getLogging(FinancingDataCentral.class);
    public static final PropertyKey<FinancingDataCentral> KEY = new PropertyKey<>(FinancingDataCentral.class, false);

    /**
     * Keyed by day id; a key is present only after a non-null server result, so presence means the
     * day is loaded.
     */
    private final IntHashMap<Collection<ConversionRate>> conversionCache = new IntHashMap<>();
    private final IntHashMap<Collection<OvernightRate>> overnightRatesCache = new IntHashMap<>();
    private final IntHashMap<Collection<PriceItem>> pricesCache = new IntHashMap<>();
    /**
     * Keyed by profile id; filled by single, default and bulk profile requests, and cleared by a
     * successful bulk reload.
     */
    private final IntHashMap<FinancingProfile> profilesCache = new IntHashMap<>();

    public FinancingDataCentral(ContextDescriptor cd) {
        super(cd, KEY);

        MessageAgent messageAgent = new MessageAgent(cd);
        // Subscribes to configuration cache changes; only a message whose data is
        // FinancingProfiles triggers a reload.
        messageAgent.setCacheSubscription("ConfigurationCache", message -> {
            if ("FinancingProfiles".equals(message.getData())) {
                reloadProfiles();
            }
        });
    }

    public Collection<ConversionRate> getConversionRateForDay(int dayId) {
        return getOrRequest(dayId, AccountManagementDescriptor.FIND_FOREX_CONVERSION_RATES_FOR_DAY, conversionCache);
    }

    public Collection<OvernightRate> getOvernightRateForDay(int dayId) {
        return getOrRequest(dayId, AccountManagementDescriptor.FIND_OVERNIGHT_RATES_FOR_DAY, overnightRatesCache);
    }

    public Collection<PriceItem> getPriceForDay(int dayId) {
        return getOrRequest(dayId, AccountManagementDescriptor.FIND_PRICES_FOR_DAY, pricesCache);
    }

    /**
     * Shared lookup for the three day caches: a hit returns the cached collection, a miss sends
     * method with the day id and returns null at once. A null result or an error leaves the key
     * absent, so the next call for that day sends the request again.
     */
    private <T> Collection<T> getOrRequest(int dayId, BeanMethod method, IntHashMap<Collection<T>> cache) {
        if (!cache.containsKey(dayId)) {
            Object[] parameters = new Object[]{dayId};

            if (method.equals(AccountManagementDescriptor.FIND_OVERNIGHT_RATES_FOR_DAY)) {
                parameters = new Object[]{dayId};
            }

            new Request(this, cd, method, parameters)
                .setListener(request -> {
                    if (request.checkError()) {
                        log.warn(request.getError().getMessage());
                        return;
                    }

                    Collection<T> result = request.getResult();
                    if (result != null) {
                        cache.put(dayId, result);
                    }

                    checkAndNotify(dayId);
                })
                .send();

            return null;
        } else {
            return cache.get(dayId);
        }
    }

    /**
     * Example: for day 12, the replies for prices and conversion rates do nothing here; the
     * overnight-rate reply is the third, and only then does every agent get dataReceived(12).
     */
    private void checkAndNotify(int dayId) {
        if (conversionCache.containsKey(dayId) &&
            overnightRatesCache.containsKey(dayId) &&
            pricesCache.containsKey(dayId)) {

            for (FinancingDataAgent agent : agents) {
                agent.dataReceived(dayId);
            }
        }
    }

    private void reloadProfiles() {
        // Collects the distinct non-zero ids of the profiles attached to the account summaries;
        // with none, no request is sent and the cache is left as it is.
        LongMap<AccountSummary> accountSummaries = AccountSummaryMapProperty.KEY.getValue(cd).getSummaries();
        Set<Integer> assignedProfileIds = accountSummaries.values()
            .stream()
            .map(AccountSummary::getFinancingProfile)
            .filter(Objects::nonNull)
            .map(FinancingProfile::getId)
            .filter(id -> id != 0)
            .collect(Collectors.toSet());

        if (assignedProfileIds.isEmpty()) {
            return;
        }

        new Request(this, cd, ConfigurationDescriptor.GET_FINANCING_PROFILES, new Object[]{assignedProfileIds})
            .setListener(request -> {
                if (request.checkError()) {
                    log.warn(request.getError().getMessage());
                    return;
                }

                Collection<FinancingProfile> result = request.getResult();
                if (result != null) {
                    // The cache is replaced rather than merged, so profiles absent from the reply,
                    // such as a default fetched earlier, are dropped.
                    profilesCache.clear();
                    result.forEach(profile -> profilesCache.put(profile.getId(), profile));
                }

                // Agents are notified after any non-error reply, even a null one that left the
                // cache unchanged.
                agents.forEach(FinancingDataAgent::profilesUpdated);
            })
            .send();
    }

    public FinancingProfile getProfile(int id) {
        // Id 0 is never requested and an uncached id returns null; the reply handler notifies
        // agents only when a profile came back.
        if (id != 0 && !profilesCache.containsKey(id)) {
            new Request(this, cd, ConfigurationDescriptor.GET_FINANCING_PROFILE, new Object[]{id})
                .setListener(request -> {
                    if (request.checkError()) {
                        log.warn(request.getError().getMessage());
                        return;
                    }

                    FinancingProfile result = request.getResult();
                    if (result != null) {
                        profilesCache.put(result.getId(), result);
                        agents.forEach(FinancingDataAgent::profilesUpdated);
                    }
                })
                .send();
        }

        return profilesCache.get(id);
    }

    public FinancingProfile getOrRequestDefaultProfile(ClearingFirm clearingFirm) {
        // Picks the first cached profile of the given clearing firm flagged as default; among
        // several matches the map's iteration order decides.
        FinancingProfile defaultProfile = profilesCache.values()
            .stream()
            .filter(profile -> profile.getClearingFirm().equals(clearingFirm))
            .filter(FinancingProfile::isDefaultProfile)
            .findFirst()
            .orElse(null);

        // On a miss the default is requested and null returned; once it is cached, later calls
        // find it here without a request.
        if (defaultProfile == null) {
            new Request(this, cd, ConfigurationDescriptor.GET_DEFAULT_FINANCING_PROFILE, new Object[]{clearingFirm})
                .setListener(request -> {
                    if (request.checkError()) {
                        log.warn(request.getError().getMessage());
                        return;
                    }

                    FinancingProfile result = request.getResult();
                    if (result != null) {
                        profilesCache.put(result.getId(), result);
                        agents.forEach(FinancingDataAgent::profilesUpdated);
                    }
                })
                .send();
        }

        return defaultProfile;
    }
}
