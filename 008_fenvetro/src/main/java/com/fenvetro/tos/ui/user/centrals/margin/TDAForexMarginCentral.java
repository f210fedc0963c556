/*
 * Holds the default forex margin profile for one context and keeps it current. The constructor
 * picks a retriever. For the user GUI, the retriever fetches only while an account with forex
 * access is visible; otherwise it fetches at once. Each fetch sends a
 * GET_DEFAULT_FOREX_MARGIN_PROFILE request. Its completion stores the result in a shared field and
 * notifies every registered agent. The retriever also subscribes to the
 * "MarginProfileConfiguration" cache, so that updates there trigger a new fetch. getSingleton
 * returns null until init has run.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.LongSet;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class TDAForexMarginCentral extends BaseCentral<TDAForexMarginAgent> {
    private static final Logging log = Logging.getLogging(TDAForexMarginCentral.class);
    public static final PropertyKey<TDAForexMarginCentral> KEY = new PropertyKey<>(TDAForexMarginCentral.class, false);

    /**
     * Set only by the first init call. Later calls, even with another context, keep the instance
     * built for the first one.
     */
    private static TDAForexMarginCentral singleton;

    /**
     * Held in a field so that every request sends its completion to this one listener.
     */
    private final RequestListener<Request> requestListener = this::requestCompleted;

    /**
     * Never null: it starts as EMPTY_PROFILE and a null result is replaced by EMPTY_PROFILE. A
     * failed request leaves the previous value in place.
     */
    @NotNull
    private MarginProfile forexMarginProfile = MarginProfile.EMPTY_PROFILE;

    public static TDAForexMarginCentral getSingleton() {
        return singleton;
    }

    private TDAForexMarginCentral(@NotNull ContextDescriptor cd, boolean userGui) {
        super(cd, KEY);
        // The retriever is not stored; it lives on through the listeners and subscriptions it
        // registers in init. On the admin path, init already sends the first request during this
        // constructor.
        MarginProfileRetriever marginProfileRetriever =
            MarginProfileRetriever.create(userGui, cd, this::requestDefaultForexMarginProfile);
        marginProfileRetriever.init();
    }

    public static void init(@NotNull ContextDescriptor cd, boolean userGui) {
        if (singleton == null) {
            singleton = new TDAForexMarginCentral(cd, userGui);
        }
    }

    @NotNull
    public MarginProfile getForexMarginProfile() {
        return forexMarginProfile;
    }

    /**
     * Errors are logged and dropped, so the stored profile keeps its last value. Only the default
     * forex margin profile method changes state; other methods completing here are ignored.
     */
    private void requestCompleted(Request request) {
        BeanMethod method = request.getMethod();
        if (request.checkError()) {
            log.error(method.getMethodName() + " failed", request.getError());
            return;
        }
        if (method == ConfigurationDescriptor.GET_DEFAULT_FOREX_MARGIN_PROFILE) {
            MarginProfile marginProfile = (MarginProfile) request.getResult();
            forexMarginProfile = marginProfile != null ? marginProfile : MarginProfile.EMPTY_PROFILE;
            notifyListenerOnForexMarginUpdated();
        }
    }

    private void requestDefaultForexMarginProfile() {
        new Request(this, cd, ConfigurationDescriptor.GET_DEFAULT_FOREX_MARGIN_PROFILE, new Object[0])
            .setListener(requestListener).send();
    }

    private void notifyListenerOnForexMarginUpdated() {
        for (TDAForexMarginAgent agent : agents) {
            agent.notifyListenerOnForexMarginUpdated();
        }
    }

    /**
     * Decides when the profile is fetched. The request runnable is the central's
     * requestDefaultForexMarginProfile.
     */
    private static abstract class MarginProfileRetriever {
        protected final ContextDescriptor cd;
        private final Runnable request;

        MarginProfileRetriever(@NotNull ContextDescriptor cd, @NotNull Runnable request) {
            this.cd = cd;
            this.request = request;
        }

        @NotNull
        static MarginProfileRetriever create(boolean userGui, @NotNull ContextDescriptor cd, @NotNull Runnable request) {
            return userGui ?
                new UserMarginProfileRetriever(cd, request) :
                new AdminMarginProfileRetriever(cd, request);
        }

        /**
         * Registers the cache subscription, whose updates rerun the request and ignore their
         * argument. It then runs the request once, so the profile loads without waiting for a
         * cache change.
         */
        protected void init(@NotNull MessageAgent messageAgent) {
            messageAgent.setCacheSubscription("MarginProfileConfiguration", ignore -> request.run());
            request.run();
        }

        protected abstract void init();
    }

    /**
     * Used when not in the user GUI: it fetches unconditionally, through a new MessageAgent.
     */
    private static final class AdminMarginProfileRetriever extends MarginProfileRetriever {
        AdminMarginProfileRetriever(@NotNull ContextDescriptor cd, @NotNull Runnable request) {
            super(cd, request);
        }

        @Override
        protected void init() {
            MessageAgent messageAgent = new MessageAgent(cd);
            init(messageAgent);
        }
    }

    /**
     * For the user GUI: tracks whether any forex account is visible and keeps the subscription
     * only while one is.
     */
    private static final class UserMarginProfileRetriever extends MarginProfileRetriever implements PropertyListener {
        /**
         * Starts false. A first evaluation that finds forex accounts enables fetching; one that
         * finds none does nothing.
         */
        private boolean hasForexAccounts;

        @Nullable
        private MessageAgent messageAgent;

        UserMarginProfileRetriever(@NotNull ContextDescriptor cd, @NotNull Runnable request) {
            super(cd, request);
        }

        @Override
        protected void init() {
            cd.addListener(CurrentAccountProperty.KEY, this);
            cd.addListener(UserPassportProperty.KEY, this);
            // addAndFireListener runs propertyFired immediately for the initial evaluation. The
            // other two keys only react to later changes.
            cd.addAndFireListener(AccountSummaryMapProperty.KEY, this);
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            // Acts only when the answer flips, so repeated fires with the same result neither
            // resubscribe nor refetch.
            boolean hasForexAccounts = hasForexAccounts();
            if (this.hasForexAccounts != hasForexAccounts) {
                this.hasForexAccounts = hasForexAccounts;
                changeState();
            }
        }

        private void changeState() {
            if (hasForexAccounts) {
                enable();
            } else {
                disable();
            }
        }

        private void enable() {
            // Created lazily and reused across enable and disable cycles. Each enable registers
            // the subscription again and sends a fresh request.
            if (messageAgent == null) {
                messageAgent = new MessageAgent(cd);
            }
            init(messageAgent);
        }

        private void disable() {
            if (messageAgent == null) {
                return;
            }
            // Clears the subscription rather than closing the agent, so a later enable can reuse
            // it. The last fetched profile stays in the central.
            messageAgent.setCacheSubscription(Collections.emptyList());
        }

        /**
         * Returns true at the first account in the summary map that has a forex account. For
         * example, keys {-1, 5}, where account 5 has one, give true without consulting the current
         * account. Only when no account qualifies does it fall back to the current account's
         * assigned forex flag.
         */
        private boolean hasForexAccounts() {
            LongSet keys = AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().longKeySet();
            for (long accountId : keys) {
                // -1 is not a real account id and is skipped
                if (accountId == -1L) {
                    continue;
                }
                // Map keys are longs, but the account lookup takes an int, so the id is narrowed.
                Account account = AccountSummaryMapProperty.KEY.getAccount(cd, (int) accountId);
                if (account != null && account.hasForexAccount()) {
                    return true;
                }
            }
            return CurrentAccountProperty.KEY.getAccountKey(cd).hasAssignedForexAccount();
        }

    }
}
