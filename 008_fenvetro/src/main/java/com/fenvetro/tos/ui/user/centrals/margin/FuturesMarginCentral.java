/*
 * Fetches futures margin profiles per clearing firm plus one global profile through configuration
 * requests, keeps them in ParametersHolder instances, and tells registered agents when values
 * arrive or change. On resubscribe the firms wanted by all agents are unioned, and a request is
 * sent only for holders that report pending, each holder being switched to loading first. Cache
 * messages reset holders: a configuration change resets every holder, while a profile change
 * resets only holders whose profile id matches. Request results come back through
 * requestCompleted, which stores the profile or resets the holder, and notifies agents only on
 * success.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.CacheSubscription;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.margin.util.ParametersHolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The central to fetch and hold futures margin parameters by firm and global parameters.
 */
public class FuturesMarginCentral extends BaseCentral<FuturesMarginAgent> implements RequestListener<Request> {

    private static final Logging log = Logging.getLogging(FuturesMarginCentral.class);

    public static final PropertyKey<FuturesMarginCentral> KEY = new PropertyKey<>(FuturesMarginCentral.class, false);

    private final Map<ClearingFirm, ParametersHolder<FuturesMarginProfile>> parametersHolderByFirm =
        new EnumMap<>(ClearingFirm.class);

    private final ParametersHolder<FuturesMarginProfile> globalParameterHolder = new ParametersHolder<>();
    /**
     * Static reference to the most recently constructed central, assigned at the end of the
     * constructor; getSingleton returns null until one is built.
     */
    private static FuturesMarginCentral singleton;

    public static FuturesMarginCentral getSingleton() {
        return singleton;
    }

    public FuturesMarginCentral(ContextDescriptor cd) {
        super(cd, KEY);
        MessageAgent messageAgent = new MessageAgent(cd);
        // Routes the two named cache topics to the handlers below: a configuration change and a
        // change of a single futures margin profile.
        messageAgent.setCacheSubscription(prepareCacheSubscription());
        singleton = this;
    }

    @NotNull
    private List<CacheSubscription> prepareCacheSubscription() {
        return Arrays.asList(
            new CacheSubscription("MarginProfileConfiguration", message -> {
                // A configuration change invalidates everything: every firm holder and the global
                // holder are reset, then a resubscribe is scheduled to request whatever holders
                // then report pending.
                parametersHolderByFirm.values().forEach(ParametersHolder::reset);
                globalParameterHolder.reset();
                resubscribeLater();
            }),
            new CacheSubscription("FuturesMarginProfileCache",
                this::onFuturesMarginProfileChanged)
        );
    }

    @NotNull
    public FuturesMarginProfile getDefaultFuturesMarginProfile(@Nullable ClearingFirm clearingFirm) {
        // A null firm and a firm that has never had a holder both yield EMPTY_PROFILE, so callers
        // never receive null.
        if (clearingFirm == null) {
            return FuturesMarginProfile.EMPTY_PROFILE;
        }
        ParametersHolder<FuturesMarginProfile> holder = parametersHolderByFirm.get(clearingFirm);
        if (holder == null) {
            return FuturesMarginProfile.EMPTY_PROFILE;
        }
        return holder.getOrDefault(FuturesMarginProfile.EMPTY_PROFILE);
    }

    @NotNull
    public FuturesMarginProfile getGlobalFuturesMarginProfile() {
        return globalParameterHolder.getOrDefault(FuturesMarginProfile.EMPTY_PROFILE);
    }

    @Override
    protected void resubscribeNow() {
        // The subscription is rebuilt from the agents on every call, so firms no agent wants any
        // more are simply not requested; their holders stay in the map.
        Set<ClearingFirm> newSubscription = getNewSubscription();
        requestFuturesMarginParameters(newSubscription);
    }

    @Override
    public void requestCompleted(Request request) {
        BeanMethod method = request.getMethod();
        if (method == ConfigurationDescriptor.GET_DEFAULT_FUTURES_MARGIN_PROFILE) {
            // The firm is read back from the first request parameter, matching the single-element
            // array built in requestDefaultFuturesMarginParameters.
            ClearingFirm clearingFirm = (ClearingFirm) request.getParams()[0];
            if (request.checkError()) {
                // On failure the holder is reset and the error is logged; agents are not notified
                // for a failed request.
                getOrCreateHolder(clearingFirm).reset();
                log.error(method.getMethodName() + " for " + clearingFirm + " failed", request.getError());
            } else {
                setProfile(clearingFirm, (FuturesMarginProfile) request.getResult());
            }
        } else if (method == ConfigurationDescriptor.GET_GLOBAL_FUTURES_MARGIN_PROFILE) {
            if (request.checkError()) {
                globalParameterHolder.reset();
                log.error(method.getMethodName() + " failed", request.getError());
            } else {
                globalParameterHolder.set((FuturesMarginProfile) request.getResult());
                agents.forEach(FuturesMarginAgent::notifyListenerOnFuturesMarginParametersUpdated);
            }
        }
    }

    private void onFuturesMarginProfileChanged(CacheMessage cm) {
        Integer profileId = (Integer) cm.getData();
        boolean resubscribingIsNeeded = false;
        for (ParametersHolder<FuturesMarginProfile> holder : parametersHolderByFirm.values()) {
            FuturesMarginProfile profile = holder.get();
            // Example: if firms A and B both hold profile 7 and the global holder holds profile 3,
            // a message for 7 resets A and B and a message for 3 resets only the global holder;
            // each case schedules a resubscribe.
            if (profile != null && profile.getProfileId() == profileId) {
                holder.reset();
                resubscribingIsNeeded = true;
            }
        }
        FuturesMarginProfile globalProfile = globalParameterHolder.get();
        if (globalProfile != null && globalProfile.getProfileId() == profileId) {
            globalParameterHolder.reset();
            resubscribingIsNeeded = true;
        }
        // When no cached profile matched the id, nothing is refetched, but agents are still
        // notified.
        if (resubscribingIsNeeded) {
            resubscribeLater();
        } else {
            agents.forEach(FuturesMarginAgent::notifyListenerOnFuturesMarginParametersUpdated);
        }
    }

    @NotNull
    private Set<ClearingFirm> getNewSubscription() {
        // An EnumSet union, so a firm wanted by several agents appears once and is requested at
        // most once per pass.
        Set<ClearingFirm> subscription = EnumSet.noneOf(ClearingFirm.class);
        for (FuturesMarginAgent agent : agents) {
            subscription.addAll(agent.getSubscription());
        }
        return subscription;
    }

    private void requestFuturesMarginParameters(@NotNull Collection<ClearingFirm> clearingFirms) {
        // The global profile is checked on every pass, even when no agent subscribes to any firm.
        if (globalParameterHolder.isPending()) {
            requestGlobalFuturesMarginProfile();
        }
        for (ClearingFirm clearingFirm : clearingFirms) {
            ParametersHolder<FuturesMarginProfile> holder = getOrCreateHolder(clearingFirm);
            if (holder.isPending()) {
                requestDefaultFuturesMarginParameters(clearingFirm);
            }
        }
    }

    private void requestDefaultFuturesMarginParameters(ClearingFirm clearingFirm) {
        // The holder is marked loading before the request is sent, and the result arrives later
        // through requestCompleted because this central is the listener.
        getOrCreateHolder(clearingFirm).loading();
        new Request(this, cd, ConfigurationDescriptor.GET_DEFAULT_FUTURES_MARGIN_PROFILE, new Object[] {clearingFirm})
            .setListener(this).send();
    }

    private void requestGlobalFuturesMarginProfile() {
        globalParameterHolder.loading();
        new Request(this, cd, ConfigurationDescriptor.GET_GLOBAL_FUTURES_MARGIN_PROFILE, new Object[] {})
            .setListener(this).send();
    }

    private void setProfile(@NotNull ClearingFirm clearingFirm, @NotNull FuturesMarginProfile profile) {
        getOrCreateHolder(clearingFirm).set(profile);
        agents.forEach(FuturesMarginAgent::notifyListenerOnFuturesMarginParametersUpdated);
    }

    @NotNull
    private ParametersHolder<FuturesMarginProfile> getOrCreateHolder(@NotNull ClearingFirm clearingFirm) {
        // Holders are created lazily, one per firm, on first request, result or failure.
        return parametersHolderByFirm.computeIfAbsent(clearingFirm, ignore -> new ParametersHolder<>());
    }

}
