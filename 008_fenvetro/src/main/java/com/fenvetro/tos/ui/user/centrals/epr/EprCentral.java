/*
 * Keeps expected price ranges per symbol, loaded by a full server request at startup and updated
 * from cache-message deltas. When a delta cannot be extracted or applied, a full reload is
 * scheduled after a random delay of under 60 seconds on a one-thread scheduler. Default ranges per
 * instrument type come from global parameters and are used when a symbol has no entry. Agents are
 * notified after a full load replaces the cache and after new defaults arrive. The scheduler is
 * shut down once the root context reports a disconnect.
 */
package com.fenvetro.tos.ui.user.centrals.epr;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.risks.ExpectedPriceRanges;
import com.fenvetro.tos.data.risks.ExpectedPriceRangesDelta;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NotThreadSafe
@NonNls
public class EprCentral extends BaseCentral<EprAgent> {

    public static final PropertyKey<EprCentral> KEY = new PropertyKey<>(EprCentral.class, false);
    private static final Logging log = Logging.getLogging(EprCentral.class);

    /**
     * A single named thread whose only job is to run delayed full reloads.
     */
    private final ScheduledThreadPoolExecutor scheduler =
        new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("DelayedAllEprRequester"));
    private final EprCache cache = new EprCache();
    /**
     * Empty until global parameters with defaults arrive, so lookups before then fall through to
     * EMPTY_EPR.
     */
    private Map<ExpectedPriceRange.DefaultEprType, ExpectedPriceRange> defaultEprValues =
        Collections.emptyMap();
    private final Random random = new Random();

    public EprCentral(ContextDescriptor cd) {
        super(cd, KEY);
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setCacheSubscription("ExpectedPriceRange", this::processCacheMessage);
        // Global parameter changes refresh the default ranges; the null check in
        // processGlobalParameters handles a call made before any parameters exist.
        cd.addAndFireListener(GlobalParametersProperty.KEY, this::processGlobalParameters);
        cd.addListener(SystemContext.ROOT, key -> {
            // The isShutdown check keeps repeated disconnect events from shutting the scheduler
            // down more than once.
            if (!SystemContext.ROOT.isConnected(cd) && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        });
        // The full load starts as soon as the central is built.
        requestAllEpr();
    }

    @NotNull
    public Collection<ExpectedPriceRange> getAllEpr() {
        return cache.getAll();
    }

    @NotNull
    public ExpectedPriceRange getActualEpr(Instrument instrument) {
        // Lookup order is the symbol entry in the cache, then the default for the instrument's
        // type, then EMPTY_EPR, so the result is never null.
        if (instrument == null) {
            return ExpectedPriceRange.EMPTY_EPR;
        }
        ExpectedPriceRange epr = cache.get(instrument);
        if (epr == null) {
            epr = defaultEprValues.get(ExpectedPriceRange.DefaultEprType.getType(instrument));
        }
        if (epr == null) {
            return ExpectedPriceRange.EMPTY_EPR;
        }
        return epr;
    }

    private void requestAllEpr() {
        new Request(this, cd, InstrumentManagementDescriptor.FIND_ALL_EXPECTED_PRICE_RANGES_WITH_VERSION)
            .setListener(this::allEprResponseReceived).send();
    }

    private void processCacheMessage(CacheMessage cacheMessage) {
        ExpectedPriceRangesDelta delta = ExpectedPriceRangesDelta.extract(cacheMessage);
        // A message with no delta, or a delta that does not yield a newer set, leads to a delayed
        // full reload instead of a partial update.
        if (delta == null || !cache.set(delta)) {
            scheduler.schedule(this::requestAllEpr, getDelay(), TimeUnit.MILLISECONDS);
        }
    }

    private void processGlobalParameters(PropertyKey<?> ignore) {
        GlobalParameters globalParameters = GlobalParametersProperty.KEY.getValue(cd);
        if (globalParameters == null) {
            return;
        }
        defaultEprValues = globalParameters.getDefaultEprValues();
        agents.forEach(EprAgent::valuesChanged);
    }

    private void allEprResponseReceived(Request request) {
        // On error the cache keeps its current content and no retry is made from this method.
        if (request.checkError()) {
            log.error("Error occurred during requesting EPR from server.", request.getError());
            return;
        }
        ExpectedPriceRanges result = request.getResult();
        // Agents are notified only when the result's version is newer than the cached one.
        if (cache.set(result)) {
            agents.forEach(EprAgent::valuesChanged);
        }
    }

    private int getDelay() {
        // Returns a delay from 0 to 59,999 milliseconds.
        return random.nextInt(60 * 1000);
    }

    private static final class EprCache {

        /**
         * Keyed by symbol; get maps an instrument to its key through getSymbolForEpr.
         */
        private final Map<String, ExpectedPriceRange> groupedBySymbol = new HashMap<>();

        @NotNull
        private ConfigurationVersion version = ConfigurationVersion.ZERO_VERSION;

        @Nullable
        ExpectedPriceRange get(Instrument instrument) {
            return groupedBySymbol.get(ExpectedPriceRange.getSymbolForEpr(instrument));
        }

        Collection<ExpectedPriceRange> getAll() {
            // A read-only live view, so later set calls change what earlier callers see.
            return Collections.unmodifiableCollection(groupedBySymbol.values());
        }

        /**
         * Set all EPR values from {@code expectedPriceRanges} to cache if its version are greater than
         * our version.
         *
         * @param expectedPriceRanges collection of EPR and their configuration version.
         * @return true if cache content is updated and false otherwise.
         */
        boolean set(ExpectedPriceRanges expectedPriceRanges) {
            // The check is strict: a set with an equal or older version is rejected and logged as
            // outdated.
            if (version.isBefore(expectedPriceRanges.getVersion())) {
                // The cache is replaced, not merged, so symbols missing from the newer set are
                // dropped.
                groupedBySymbol.clear();
                expectedPriceRanges.getValues().forEach(epr -> groupedBySymbol.put(epr.getSymbol(), epr));
                version = expectedPriceRanges.getVersion();
                return true;
            } else {
                log.warn("Expected price ranges are outdated, " + expectedPriceRanges.getVersion() + ", " + version);
                return false;
            }
        }

        boolean set(ExpectedPriceRangesDelta delta) {
            // The delta builds, from the current version and values, an optional full set that
            // then passes through the version-checked set above. When no set is produced the
            // result is false, and the caller then schedules a full reload.
            return delta
                .applyTo(version, groupedBySymbol.values())
                .map(this::set)
                .orElse(false);
        }

    }
}
