/*
 * Caches default margin profile parameters per clearing firm and merges them with an account's own
 * profile. resubscribeNow unions the firms that all agents want. It sends
 * GET_DEFAULT_MARGIN_PROFILE_PARAMETERS for pending firms and reports already loaded ones to
 * agents in one batch. requestCompleted stores each reply in the firm's ParametersHolder and
 * notifies every agent, or resets the holder on error. A MarginProfileConfiguration cache message
 * resets all holders and calls resubscribeLater.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.margin.util.ParametersHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MarginParametersCentral extends BaseCentral<MarginParametersAgent> implements RequestListener<Request> {
    private static final Logging log = Logging.getLogging(MarginParametersCentral.class);
    public static final PropertyKey<MarginParametersCentral> KEY = new PropertyKey<>(MarginParametersCentral.class, false);

    private final Map<ClearingFirm, ParametersHolder<MarginProfileParameters>> parametersHolderByFirm =
            new EnumMap<>(ClearingFirm.class);

    /**
     * Set by the constructor: null until an instance exists, then the most recently constructed
     * one.
     */
    private static MarginParametersCentral singleton;

    public static MarginParametersCentral getSingleton() {
        return singleton;
    }

    public MarginParametersCentral(ContextDescriptor cd) {
        super(cd, KEY);
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setCacheSubscription("MarginProfileConfiguration",
                message -> {
                    // Every holder created so far is reset, including ones whose request is still
                    // outstanding.
                    parametersHolderByFirm.values().forEach(ParametersHolder::reset);
                    resubscribeLater();
                });
        singleton = this;
    }

    public MarginProfileParameters getDefaultMarginParameters(ClearingFirm clearingFirm) {
        return getOrCreateHolder(clearingFirm).get();
    }

    /**
     * The base parameters are the default forex profile's for forex and the firm's cached default
     * otherwise. EMPTY_PARAMETERS stands in for null. When the account has a profile, its
     * parameters are merged in through mpp.merge.
     */
    public MarginProfileParameters getMarginParameters(AccountSummary account, boolean isForex) {
        MarginProfileParameters mpp =
                isForex ?
                getDefaultForexMarginProfile().getMarginParameters() :
                getOrCreateHolder(account.getClearingFirm()).get();
        if (mpp == null) {
            mpp = MarginProfileParameters.EMPTY_PARAMETERS;
        }
        MarginProfile accountProfile = account.getMarginProfile(isForex);
        if (accountProfile == null) {
            return mpp;
        }
        // A forex account holding the EMPTY_PROFILE placeholder gets the default forex profile's
        // parameters merged in place of the empty one's.
        if (isForex && accountProfile == MarginProfile.EMPTY_PROFILE) {
            accountProfile = getDefaultForexMarginProfile();
        }
        return mpp.merge(accountProfile.getMarginParameters());
    }

    private static MarginProfile getDefaultForexMarginProfile() {
        return Optional.of(TDAForexMarginCentral.getSingleton())
                .map(TDAForexMarginCentral::getForexMarginProfile)
                .orElse(MarginProfile.EMPTY_PROFILE);
    }

    @Override
    protected void resubscribeNow() {
        // Rebuilt from all agents each time, so firms that no agent still subscribes to are not
        // requested.
        Set<ClearingFirm> newSubscription = getNewSubscription();
        requestDefaultMarginParameters(newSubscription);
    }

    @NotNull
    private Set<ClearingFirm> getNewSubscription() {
        Set<ClearingFirm> subscription = EnumSet.noneOf(ClearingFirm.class);
        for (MarginParametersAgent agent: agents) {
            subscription.addAll(agent.getSubscription());
        }
        return subscription;
    }

    private void requestDefaultMarginParameters(ClearingFirm clearingFirm) {
        // The holder is moved to loading before sending. This matters because the batch method
        // sends only for pending holders and reports only loaded ones.
        getOrCreateHolder(clearingFirm).loading();
        new Request(this, cd, ConfigurationDescriptor.GET_DEFAULT_MARGIN_PROFILE_PARAMETERS, new Object[]{clearingFirm})
                .setListener(this).send();
    }

    @Override
    public void requestCompleted(Request request) {
        BeanMethod method = request.getMethod();
        if (method == ConfigurationDescriptor.GET_DEFAULT_MARGIN_PROFILE_PARAMETERS) {
            // The firm comes back from params[0], the single parameter set when the request was
            // built.
            ClearingFirm clearingFirm = (ClearingFirm) request.getParams()[0];
            // On failure, agents are not notified and the holder is reset rather than left
            // loading.
            if (request.checkError()) {
                getOrCreateHolder(clearingFirm).reset();
                log.error(method.getMethodName() + " for " + clearingFirm + " failed", request.getError());
            } else {
                setParameters(clearingFirm, (MarginProfileParameters) request.getResult());
            }
        }
    }

    private void setParameters(@NotNull ClearingFirm clearingFirm,
                               @NotNull MarginProfileParameters parameters) {
        getOrCreateHolder(clearingFirm).set(parameters);

        Map<ClearingFirm, MarginProfileParameters> updated = Collections.singletonMap(clearingFirm, parameters);
        agents.forEach(agent -> agent.notifyListenerOnMarginParametersUpdated(updated));
    }

    /**
     * Example: with firms {A, B}, where A is loaded and B is pending, this sends one request for B
     * and notifies agents once with {A -> value}. Holders in any other state are skipped, and an
     * empty batch sends no notification.
     */
    private void requestDefaultMarginParameters(@NotNull Collection<ClearingFirm> clearingFirms) {
        Map<ClearingFirm, MarginProfileParameters> updated = new EnumMap<>(ClearingFirm.class);
        for (ClearingFirm clearingFirm: clearingFirms) {
            ParametersHolder<MarginProfileParameters> holder = getOrCreateHolder(clearingFirm);
            if (holder.isPending()) {
                requestDefaultMarginParameters(clearingFirm);
            } else if (holder.isLoaded()) {
                updated.put(clearingFirm, holder.get());
            }
        }

        if (!updated.isEmpty()) {
            agents.forEach(agent -> agent.notifyListenerOnMarginParametersUpdated(updated));
        }
    }

    @NotNull
    private ParametersHolder<MarginProfileParameters> getOrCreateHolder(@NotNull ClearingFirm clearingFirm) {
        // Created lazily, so getters work even for a firm no agent subscribed to; the holder then
        // stays in the map.
        return parametersHolderByFirm.computeIfAbsent(clearingFirm, ignore -> new ParametersHolder<>());
    }
}
