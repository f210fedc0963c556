/*
 * Obtains configuration from the server for one context descriptor and publishes it as context
 * properties: user and sync user properties, notification config, timing configuration, futures
 * fees, free ETF symbols, RBM and SPAN parameters and global parameters. The constructor binds the
 * keys, registers listeners and sends the first requests; `requestConfiguration` repeats them on
 * each connection status change that finds the client connected. Replies arrive in
 * `requestCompleted`, and cache messages trigger delayed re-requests. Local user property edits
 * are diffed against `serverSideUserProperties` and sent through a debounce invoker. The nested
 * `MarginingContext` serves margin calculations from this state and from margin singletons.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.span.SpanCacheMessageData;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfigurationCategory;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.invoker.beans.InstrumentSpanServiceDescriptor;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.NotificationsConfigurationUpdatedMessage;
import com.fenvetro.tos.messages.UserPropsChangedMessage;
import com.fenvetro.tos.orders.reactivator.GlobalParametersProvider;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.RequestWithDelay;
import com.fenvetro.tos.ui.net.RequestWithRandDelay;
import com.fenvetro.tos.ui.user.AccountSummaryUpdatedNotificationKey;
import com.fenvetro.tos.ui.user.centrals.epr.EprAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableCentral;
import com.fenvetro.tos.ui.user.centrals.margin.FuturesMarginCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginOverridesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginPMSpecialRulesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginParametersCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginRegTSpecialRulesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.margin.TDAForexMarginCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.util.GlobalParametersHolder;
import com.fenvetro.tos.ui.user.oeditor.ClientFreeEtfProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.FreeEtfSymbolsConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.FuturesCommissionsProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.RBMParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SPANParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.pcontext.UserProfileProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.MergingArgumentDebounceInvoker;
import com.fenvetro.tos.ui.user.util.PriceIncrementsCache;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.etf.CommissionFreeEtfHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The central to obtain GlobalParameters from the Server
 */
public class ConfigurationCentral extends BaseCentral<Object> implements PropertyListener, MessageListener, RequestListener<Request> {

    /**
     * Key under which this central is registered in the context; passed to the base constructor.
     */
    public static final PropertyKey<ConfigurationCentral> KEY = new PropertyKey<>(ConfigurationCentral.class, false);

    /**
     * Indicates if there are RB account in the access list.
     */
    public static final PropertyKey<Boolean> RB_ACCOUNT_APPEARS_KEY = new PropertyKey<>(Boolean.class);
    /**
     * Delay given to the debounce invoker that batches user property updates sent to the server.
     */
    private static final Duration UPDATE_SERVER_PROPERTIES_DELAY = Duration.ofMillis(500);
    /**
     * Restart limit passed to the same invoker together with the delay.
     */
    private static final int UPDATE_SERVER_PROPERTIES_MAX_RESTARTS = 10;

    /**
     * Last known map of user properties on server.
     */
    private Map<String, String> serverSideUserProperties;
    /**
     * When true, `subscribeToRBMParameters` resends the RBM request on every call instead of only
     * the first time. It is set only by the two-argument constructor, after `this(cd)` has already
     * run.
     */
    private boolean alwaysRequestRbm;
    /**
     * Set by the first `subscribeToRBMParameters` call, so without `alwaysRequestRbm` the RBM
     * parameters are requested only once.
     */
    private boolean rbmParamterRequested;
    /**
     * Latest SPAN parameters from a completed request; null until one arrives, and read directly
     * by `MarginingContext`.
     */
    private TOSSpanParameters span;
    /**
     * Latest RBM parameters from a completed request; null until one arrives, and read directly by
     * `MarginingContext`.
     */
    private RBMParameters rbm;
    /**
     * Created once and published under `MarginingContextProperty.KEY`, so other code shares this
     * instance.
     */
    private final MarginingContext marginingContext;
    /**
     * Receives change maps from `updateServerPropertiesTo` and passes them on, after the delay, to
     * `sendUpdateUserPropertiesRequest`. A map merge function combines the maps of calls made
     * within that delay.
     */
    private final MergingArgumentDebounceInvoker<Map<String, String>> updateServerPropertiesInvoker;

    /**
     * Setup runs in a fixed order: keys are bound and initial values set before listeners are
     * added, and the message agent gets its subscriptions before `requestConfiguration` runs. That
     * last call sends nothing unless the connection is already up; otherwise the later
     * `ConnectionStatus` event does the work.
     */
    public ConfigurationCentral(ContextDescriptor cd) {
        super(cd, KEY);

        MessageAgent messageAgent = new MessageAgent(cd);
        marginingContext = new MarginingContext(this, cd);
        updateServerPropertiesInvoker = new MergingArgumentDebounceInvoker<>(
            UPDATE_SERVER_PROPERTIES_DELAY,
            MergingArgumentDebounceInvoker.createMapMergeFunction(),
            this::sendUpdateUserPropertiesRequest,
            UPDATE_SERVER_PROPERTIES_MAX_RESTARTS
        );
        // Each key is bound to the descriptor before any value is set or listener added on it
        // below.
        cd.bind(AccountSummaryUpdatedNotificationKey.ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY);
        cd.bind(UserProperties.KEY);
        cd.bind(SyncUserProperties.KEY);
        cd.bind(UserNotificationProperties.KEY);
        cd.bind(UserProperties.VERSION);
        cd.bind(GlobalParametersProperty.KEY);
        cd.bind(RBMParametersProperty.KEY);
        cd.bind(SPANParametersProperty.KEY);
        cd.bind(GlobalTimingConfigurationProperty.KEY);
        cd.bind(MarginingContextProperty.KEY);
        cd.bind(FreeEtfSymbolsConfigurationProperty.KEY);
        cd.bind(FuturesCommissionsProperty.KEY);
        cd.bind(RB_ACCOUNT_APPEARS_KEY);
        // Placeholder version (user id -1, version 0) until an UPDATE_USER_PROPERTIES reply stores
        // the real `UserVersion`.
        UserProperties.VERSION.setValue(cd, new UserVersion(UserKey.createById(-1), 0));
        MarginingContextProperty.KEY.setValue(cd, marginingContext);
        // Constructed only for its side effect of setting itself up on `cd`; the instance is not
        // kept.
        new PriceIncrementsCache(cd);  // set up initialization of price increment cache
        cd.addListener(AccountSummaryUpdatedNotificationKey.ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(SyncUserProperties.KEY, this);
        cd.addListener(RB_ACCOUNT_APPEARS_KEY, this);
        cd.addListener(UserProfileProperty.KEY, this);
        // This central handles messages from the agent in `messageReceived`.
        messageAgent.setListener(this);
        messageAgent.setCacheSubscription(prepareCacheSubscription());
        requestConfiguration();
    }

    /**
     * Adjust the cache subscription
     */
    @NotNull
    private List<CacheSubscription> prepareCacheSubscription() {
        // Builds one subscription per server cache name; each handler either stores the pushed
        // data directly or re-requests data already loaded.
        return Arrays.asList(
            new CacheSubscription("GlobalParameters", message -> {
                // Data of other types is ignored, so the holder keeps its previous
                // `GlobalParameters`.
                Object data = message.getData();
                if (data instanceof GlobalParameters) {
                    GlobalParametersHolder.getInstance().set(cd, (GlobalParameters) data);
                }
            }),
            new CacheSubscription("RBMParameters", message -> {
                // A re-request is made only if RBM parameters were loaded before, so contexts that
                // never asked for them do not start fetching them. The reply lands in
                // `requestCompleted` after a 10,000 ms delay.
                if (RBMParametersProperty.KEY.getValue(cd) != null) {
                    // re-request RBM parameters after a delay
                    new RequestWithDelay(this, cd, InstrumentManagementDescriptor.GET_RBM_PARAMETERS).setDelay(10_000).
                        setListener(this).send();
                }
            }),
            new CacheSubscription("SpanParameters", message -> {
                // A re-request is made only when SPAN parameters are already present. The message
                // carries a `SpanCacheMessageData` whose millis go with the timed request. The
                // maximum random delay is 10 × 60,000 ms, that is 10 minutes.
                if (SPANParametersProperty.KEY.getValue(cd) != null) {
                    SpanCacheMessageData data = (SpanCacheMessageData) message.getData();
                    // random delay spreads the re-requests of many clients over time
                    new RequestWithRandDelay(this, cd, InstrumentSpanServiceDescriptor.GET_SPAN_PARAMETERS_WITH_TIME, data.getMillis()).setMaxDelay(10 * 60_000).
                        setListener(this).
                        send();
                }
            }),
            new CacheSubscription("GlobalTimingConfiguration", message ->
                GlobalTimingConfigurationProperty.KEY.setValue(cd, (TimingConfiguration) message.getData())
            ),
            new CacheSubscription("ConfigurationCache", message -> {
                // Only the "FuturesFees" notification is handled, and only when fees were loaded
                // earlier. Comparing the constant first avoids a null dereference when the data is
                // null.
                if ("FuturesFees".equals(message.getData()) && FuturesCommissionsProperty.KEY.getValue(cd) != null) {
                    new Request(this, cd, ConfigurationDescriptor.GET_FUTURES_FEES).setListener(this).send();
                }
            })
        );
    }

    /**
     * By the time `alwaysRequestRbm` is assigned, `this(cd)` has already sent its requests. When
     * the flag is true, RBM and SPAN parameters are then requested at once, without waiting for
     * account summaries.
     */
    public ConfigurationCentral(ContextDescriptor cd, boolean alwaysRequestRbm) {
        this(cd);
        this.alwaysRequestRbm = alwaysRequestRbm;
        if (alwaysRequestRbm)
            onAccountSummariesArrival(true)
        ;
    }

    /**
     * The margining context needs this before any of its quote-based lookups can run.
     */
    public void setFullQuoteCentral(FullQuoteCentral central) {
        marginingContext.setFullQuoteCentral(central);
    }

    /**
     * Dispatches on the key identity. A connection status change re-runs `requestConfiguration`,
     * which returns early unless connected. User property changes are pushed to the server and
     * also refresh the display currency. Sync property changes are only pushed. The RB-account
     * flag triggers the RBM request.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY) {
            requestConfiguration();
        } else if (key == UserProfileProperty.KEY) {
            mergeProfileAndUserProperties();
        } else if (key == AccountSummaryUpdatedNotificationKey.ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY) {
            Boolean value = AccountSummaryUpdatedNotificationKey.ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY.getValue(cd);
            // A null value is ignored. Otherwise the boolean decides whether RBM parameters are
            // needed, and SPAN is requested in either case.
            if (value != null) onAccountSummariesArrival(value);
        } else if (key == UserProperties.KEY) {
            Map<String, String> properties = UserProperties.KEY.getAll(cd);
            updateServerPropertiesTo(properties);
            DisplayCurrencyProperty.KEY.updateFromUserProperties(cd);
        } else if (key == SyncUserProperties.KEY) {
            Map<String, String> properties = SyncUserProperties.KEY.getAll(cd);
            updateServerPropertiesTo(properties);
        } else if (key == RB_ACCOUNT_APPEARS_KEY) {
            subscribeToRBMParameters();
        }
    }

    /**
     * Does nothing until GET_USER_PROPERTIES has completed (`serverSideUserProperties` is
     * non-null) and a profile is present. The profile values first become the known server state,
     * so the `UserProperties` update below produces no diff to send back.
     */
    private void mergeProfileAndUserProperties() {
        if (serverSideUserProperties != null) {
            UserProfile profile = UserProfileProperty.KEY.getValue(cd);
            if (profile != null) {
                // The profile properties become the known server state, so that values equal to them
                // are not sent back to the server as changes.
                serverSideUserProperties.putAll(profile.getUserProperties());
                // Works on a copy, so removing sync keys does not touch the profile's own map.
                Map<String, String> properties = new HashMap<>(profile.getUserProperties());
                // Sync user properties must be removed from the properties to avoid their application
                // to the top-level context properties.
                properties.keySet().removeAll(SyncUserProperties.extractSyncProperties(properties, cd).keySet());
                UserProperties.KEY.addAll(cd, properties);
            }
        }
    }

    /**
     * A `UserPropsChangedMessage` first updates the known server state and then
     * `SyncUserProperties`. In that order, if the update calls back into
     * `updateServerPropertiesTo`, its values already equal the server's and nothing is sent. A
     * notifications update message causes the notification config to be fetched again.
     */
    @Override
    public void messageReceived(MessageBase message) {
        if (message instanceof UserPropsChangedMessage) {
            UserPropsChangedMessage upcMsg = (UserPropsChangedMessage)message;
            if (serverSideUserProperties != null)
                serverSideUserProperties.putAll(upcMsg.getChanges());
            SyncUserProperties.KEY.addAll(cd, upcMsg.getChanges());
        } else if (message instanceof NotificationsConfigurationUpdatedMessage) {
            new Request(this, cd, NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG, CurrentUserProperty.KEY.getUserKey(cd))
                .setListener(this).send();
        }
    }

    /**
     * Stores each successful reply by comparing `request.getMethod()` with the known descriptors.
     * Failed requests stop at `checkError` and leave the previous values in place. Both SPAN
     * variants, plain and with time, store into the same field and property.
     */
    @Override
    public void requestCompleted(Request request) {
        // On error nothing is stored and no retry is made here.
        if (request.checkError())
            return;
        if (request.getMethod() == ConfigurationDescriptor.GET_FREE_ETF_SYMBOLS_CONFIGURATION) {
            FreeEtfSymbolsConfigurationProperty.KEY.setValue(cd,
                (FreeEtfSymbolsConfiguration)request.getResult());
        } else if (request.getMethod() == ConfigurationDescriptor.GET_TIMING_CONFIGURATION) {
            GlobalTimingConfigurationProperty.KEY.setValue(cd,
                (TimingConfiguration) request.getResult());
        } else if (request.getMethod() == InstrumentManagementDescriptor.GET_RBM_PARAMETERS) {
            rbm = RBMParameters.class.cast(request.getResult());
            RBMParametersProperty.KEY.setValue(cd, rbm);
        } else if (request.getMethod() == InstrumentSpanServiceDescriptor.GET_SPAN_PARAMETERS || request.getMethod() == InstrumentSpanServiceDescriptor.GET_SPAN_PARAMETERS_WITH_TIME) {
            span = TOSSpanParameters.class.cast(request.getResult());
            SPANParametersProperty.KEY.setValue(cd, span);
        } else if (request.getMethod() == ConfigurationDescriptor.GET_FUTURES_FEES) {
            FuturesCommissionsProperty.KEY.setValue(cd, (List) request.getResult());
        }  else if (request.getMethod() == UserManagementDescriptor.GET_USER_PROPERTIES) {
            // The server map is recorded before `UserProperties` is updated. Any diff computed
            // during that update therefore compares against real server values, and local edits
            // made earlier are sent.
            serverSideUserProperties = new HashMap<>((Map<String, String>) request.getResult());
            Map<String, String> properties = new HashMap<>(serverSideUserProperties);
            Map<String, String> syncProperties = SyncUserProperties.extractSyncProperties(properties, cd); // extracts sync properties from initial properties
            properties.keySet().removeAll(syncProperties.keySet()); // sync properties must not relate to user properties context
            // Local values override server values. For example, server {a=1, b=2} plus local {b=5}
            // gives {a=1, b=5}; b=5 then differs from the server and is sent as a change.
            properties.putAll(UserProperties.KEY.getAll(cd)); // keep local user property changes made before completion of current request
            UserProperties.KEY.addAll(cd, properties);
            // Loaded flags are set only after the values are in place.
            UserProperties.setLoaded(cd);
            DisplayCurrencyProperty.KEY.updateFromUserProperties(cd);
            // Sync properties are split off and stored on their own. For example, if the
            // extraction finds key s in {a=1, s=x}, `UserProperties` receives {a=1} and
            // `SyncUserProperties` receives {s=x}.
            SyncUserProperties.KEY.setValue(cd, syncProperties); // update sync user properties separately
            SyncUserProperties.setLoaded(cd);
        } else if (request.getMethod() == NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG) {
            UserNotificationConfig config = (UserNotificationConfig)request.getResult();
            UserNotificationProperties.KEY.setValue(cd, config);
        } else if (request.getMethod() == UserManagementDescriptor.UPDATE_USER_PROPERTIES) {
            // Each successful update reply replaces the version placeholder set in the
            // constructor.
            UserVersion uv = (UserVersion) request.getResult();
            UserProperties.VERSION.setValue(cd, uv);
        }
    }

    /**
     * Sends the whole set of configuration requests for the current user, but only while
     * connected. It runs again on each connection status event, so a reconnect reloads everything.
     * Global parameters are loaded through their holder, not through `requestCompleted`.
     */
    private void requestConfiguration() {
        if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED)
            return;
        UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        new Request(this, cd, UserManagementDescriptor.GET_USER_PROPERTIES, userKey).setListener(this).send();
        new Request(this, cd, NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG, userKey)
            .setListener(this).send();
        GlobalParametersHolder.getInstance().load(cd);
        new Request(this, cd, ConfigurationDescriptor.GET_TIMING_CONFIGURATION, TimingConfigurationCategory.GLOBAL)
            .setListener(this).send();
        new Request(this, cd, ConfigurationDescriptor.GET_FUTURES_FEES)
            .setListener(this).send();
        new Request(this, cd, ConfigurationDescriptor.GET_FREE_ETF_SYMBOLS_CONFIGURATION)
            .setListener(this).send();
    }

    /**
     * Computes the entries whose values differ from the last known server state and sends only
     * those. `Objects.equals` treats two nulls as equal. A key missing on the server with a null
     * local value is skipped, while a null value for a key that has a server value counts as a
     * change. Before GET_USER_PROPERTIES completes, the map is null and nothing is sent. Example:
     * server {a=1, b=2} and properties {a=1, b=3, c=4} give changes {b=3, c=4}.
     */
    private void updateServerPropertiesTo(Map<String, String> properties) {
        if (serverSideUserProperties != null) {
            Map<String, String> changes = new HashMap<>();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                String value = entry.getValue();
                String serverValue = serverSideUserProperties.get(entry.getKey());
                if (Objects.equals(value, serverValue))
                    continue;
                changes.put(entry.getKey(), value);
            }
            // When nothing differs, no request is queued and the known server state stays as it
            // is.
            if (changes.isEmpty()) {
                return;
            }
            // A new map replaces the old one before the incoming values are written to it. The
            // whole incoming map is recorded, not just the changed entries.
            serverSideUserProperties = new HashMap<>(serverSideUserProperties);
            serverSideUserProperties.putAll(properties);
            // The changes go out later through the debounce invoker, not here.
            updateServerPropertiesInvoker.call(changes);
        }
    }

    /**
     * Invoked by the debounce invoker with the merged changes. The user key is read at send time,
     * and the reply's `UserVersion` is stored in `requestCompleted`.
     */
    private void sendUpdateUserPropertiesRequest(Map<String, String> changes) {
        final UserKey userKey = CurrentUserProperty.KEY.getUserKey(cd);
        new Request(this, cd, UserManagementDescriptor.UPDATE_USER_PROPERTIES, userKey, changes)
            .setListener(this).send();
    }

    /**
     * Public entry point, also reached from the RB-account flag listener and from account summary
     * arrival.
     */
    public void subscribeToRBMParameters() {
        if (!rbmParamterRequested || alwaysRequestRbm) {
            rbmParamterRequested = true;
            new Request(this, cd, InstrumentManagementDescriptor.GET_RBM_PARAMETERS).setListener(this).send();
        }
    }

    /**
     * SPAN parameters are requested every time, while RBM goes through `subscribeToRBMParameters`
     * and its once-only guard.
     */
    private void onAccountSummariesArrival(boolean needRbmParameters) {
        if (needRbmParameters || alwaysRequestRbm)
            subscribeToRBMParameters();

        new Request(this, cd, InstrumentSpanServiceDescriptor.GET_SPAN_PARAMETERS).setListener(this).send();
    }

    /**
     * Reads from the shared holder, which is filled by the "GlobalParameters" cache handler and by
     * `load` in `requestConfiguration`.
     */
    public GlobalParameters getGlobalParameters() {
        return GlobalParametersHolder.getInstance().get();
    }

    /**
     * Adapter that gives margin and pricing code one object for configuration, quotes, EPR and
     * margin rule lookups. Global values come from the owning central. Margin data comes from
     * singletons that may not exist; those lookups return null, false or empty profiles.
     */
    public static class MarginingContext implements
        InstrumentSource, TosMarginingContext, GlobalParametersProvider
    {
        private final ConfigurationCentral central;
        private final EprAgent eprAgent;
        /**
         * Starts null and is set only through `setFullQuoteCentral`. The volatility, arb-free and
         * instrument lookups dereference it, so it must be set first.
         */
        private FullQuoteCentral fullQuoteCentral;
        private final ContextDescriptor cd;

        public MarginingContext(ConfigurationCentral central, ContextDescriptor cd) {
            this.central = central;
            this.cd = cd;
            eprAgent = new EprAgent(cd);
        }

        @Override
        public GlobalParameters getGlobalParameters() {
            return central.getGlobalParameters();
        }

        @Override
        public TimingContext getTimingContext() {
            return GlobalTimingConfigurationProperty.getTimingContext(cd);
        }

        public double getInterestRate() {
            return central.getGlobalParameters().getInterestRate();
        }

        /**
         * Delegates to the full quote for the underlying; no null check is made on the quote or
         * container returned.
         */
        public VolatilityContainer getVolatilityContainer(String underlyingSymbol) {
            return fullQuoteCentral.getSimpleFullQuote(underlyingSymbol).getVolatilityContainer();
        }

        public boolean is30DayNonMarginableEtf(ClearingFirm firm, String symbol) {
            return FreeEtfSymbolsMarginableCentral.lookup(cd).is30DayNonMarginable(firm, symbol);
        }

        /**
         * Builds a new `ClientFreeEtfProvider` on each call and leaves the decision to the shared
         * helper.
         */
        public boolean isFreeEtf(AccountSummary accountSummary, OrderData orderData, IPosition position) {
            return CommissionFreeEtfHelper.isCommissionFreeEtfTrade(accountSummary, orderData, position, new ClientFreeEtfProvider(cd));
        }

        @Override
        public VolatilityParametersImpl getVolatilityParameters() {
            return central.getGlobalParameters().getVolatilityParameters();
        }

        /**
         * Combines the instrument with the market data of the full quote for its symbol.
         */
        public ArbFreeContext getArbFreeContext(Instrument instrument) {
            String symbol = instrument.getSymbol();
            return new ArbFreeContext.Builder().
                setInstrument(instrument).
                setPriceProvider(fullQuoteCentral.getSimpleFullQuote(symbol).getMarketData()).
                build();
        }

        /**
         * Returns the field straight from the central, which is null until RBM parameters arrive.
         */
        public RBMParameters getRBMParameters() {
            return central.rbm;
        }

        /**
         * Null until a SPAN request has completed.
         */
        public TOSSpanParameters getSpanParameters() {
            return central.span;
        }

        public MarginProfileParameters getDefaultMarginParameters(ClearingFirm clearingFirm) {
            MarginParametersCentral mpc = MarginParametersCentral.getSingleton();
            // If the parameters central has not been created, empty parameters are returned
            // instead of null.
            if (mpc == null)
                return MarginProfileParameters.EMPTY_PARAMETERS;
            return mpc.getDefaultMarginParameters(clearingFirm);
        }

        public MarginProfileParameters getMarginParameters(AccountSummary account, boolean isForex) {
            MarginParametersCentral mpc = MarginParametersCentral.getSingleton();
            if (mpc == null)
                return MarginProfileParameters.EMPTY_PARAMETERS;
            return mpc.getMarginParameters(account, isForex);
        }

        /**
         * Returns null both when the overrides central is missing and when it holds no override
         * for the symbol.
         */
        public MarginProfileOverride getMarginOverride(AccountSummary account, String underlyingSymbol) {
            MarginOverridesCentral moc = MarginOverridesCentral.getSingleton();
            if (moc == null)
                return null;
            return moc.getData(account, underlyingSymbol);
        }

        /**
         * When the central is missing, the shared empty profile is returned rather than null.
         */
        public FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) {
            FuturesMarginCentral mpc = FuturesMarginCentral.getSingleton();
            if (mpc == null) {
                return FuturesMarginProfile.EMPTY_PROFILE;
            }
            return mpc.getDefaultFuturesMarginProfile(clearingFirm);
        }

        public FuturesMarginProfile getGlobalFuturesMarginProfile() {
            FuturesMarginCentral mpc = FuturesMarginCentral.getSingleton();
            if (mpc == null)
                return FuturesMarginProfile.EMPTY_PROFILE;
            return mpc.getGlobalFuturesMarginProfile();
        }

        public BorrowInfo getBorrowInfo(ClearingFirm firm, String underlyingSymbol) {
            return null;
        }

        public boolean isBorrowListAvailable(ClearingFirm firm) {
            return false;
        }

        @Override
        public TosMarginLimits getMarginLimits() {
            return central.getGlobalParameters().getMarginLimits();
        }

        /**
         * Itself implements `InstrumentSource`, so callers receive this same context.
         */
        public InstrumentSource getInstrumentSource() {
            return this;
        }

        /**
         * A null symbol selects the account-level rule from its margin profile; any other symbol
         * uses the per-symbol rules central.
         */
        public TDAPMSpecialRule getPMSpecialRule(AccountSummary account, TDAPMSpecialRule.Type pmtype,
                                                 REGTSpecialRuleType rtType, String symbol) {
            return symbol == null ? getPMSpecialRuleFromAccount(account, pmtype, rtType) :
                getPMSpecialRuleBySymbol(account, pmtype, rtType, symbol);
        }

        /**
         * Returns the first rule in the central's list that matches both the PM type and the RegT
         * rule type. Null is returned when the central, the list or a match is missing.
         */
        private TDAPMSpecialRule getPMSpecialRuleBySymbol(AccountSummary account, TDAPMSpecialRule.Type pmtype,
                                                          REGTSpecialRuleType rtType, String symbol) {
            MarginPMSpecialRulesCentral central = MarginPMSpecialRulesCentral.getSingleton();
            if (central == null)
                return null;
            if (central.getData(account, symbol) == null)
                return null;

            for(TDAPMSpecialRule rule : central.getData(account, symbol)) {
                if(rule.getPmType() == pmtype && rule.getType() == rtType){
                    return rule;
                }
            }
            return null;
        }

        /**
         * A null account, a null profile or the shared empty profile all give null. Otherwise the
         * profile is asked with a null symbol.
         */
        private TDAPMSpecialRule getPMSpecialRuleFromAccount(AccountSummary account, TDAPMSpecialRule.Type pmtype,
                                                             REGTSpecialRuleType rtType) {
            if(account == null)
                return null;

            MarginProfile marginProfile = account.getMarginProfile();
            if(marginProfile!= null && marginProfile != MarginProfile.EMPTY_PROFILE) {
                return marginProfile.getPMSpecialRule(pmtype, rtType, null);
            }
            return null;
        }

        /**
         * The forex test on the symbol decides which source is used; forex rules ignore the
         * account.
         */
        public REGTSpecialRule getRegTSpecialRule(AccountSummary account, REGTSpecialRuleType type, String symbol) {
            if (SymbolUtil.isForexSymbol(symbol))
                return getForexRegTSpecialRule(type, symbol);
            else
                return getNonForexRegTSpecialRule(account, type, symbol);
        }

        /**
         * Returns the first rule whose type matches, or null when the central, the list or a match
         * is missing.
         */
        private static REGTSpecialRule getNonForexRegTSpecialRule(AccountSummary account, REGTSpecialRuleType type, String symbol) {
            MarginRegTSpecialRulesCentral central = MarginRegTSpecialRulesCentral.getSingleton();
            if (central == null)
                return null;

            if (central.getData(account, symbol) == null)
                return null;

            for(REGTSpecialRule rule : central.getData(account, symbol)) {
                if(rule.getType() == type){
                    return rule;
                }
            }
            return null;
        }

        /**
         * Returns null if the forex central does not exist; otherwise the forex margin profile
         * answers.
         */
        private static REGTSpecialRule getForexRegTSpecialRule(REGTSpecialRuleType type, String symbol){
            TDAForexMarginCentral central = TDAForexMarginCentral.getSingleton();
            if (central == null)
                return null;
            return central.getForexMarginProfile().getRegTSpecialRule(type, symbol);
        }

        /**
         * A missing central makes every symbol non-marginable.
         */
        public boolean isMarginable(ClearingFirm firm, String underlyingSymbol) {
            MarginableSymbolsCentral mc = MarginableSymbolsCentral.getSingleton();
            if (mc == null) return false;
            return mc.isMarginable(firm, underlyingSymbol);
        }

        /**
         * Delegates to the full quote, so it also needs `setFullQuoteCentral` to have been called.
         */
        @Override
        public Instrument getInstrument(String symbol) {
            return fullQuoteCentral.getSimpleFullQuote(symbol).getInstrument();
        }

        /**
         * Called through `ConfigurationCentral.setFullQuoteCentral`.
         */
        public void setFullQuoteCentral(FullQuoteCentral fullQuoteCentral) {
            this.fullQuoteCentral = fullQuoteCentral;
        }

        /**
         * Answers from the EPR agent created in the constructor, using only the instrument.
         */
        public ExpectedPriceRange getEpr(Instrument instrument, boolean riskCalculation) {
            return eprAgent.getActualEpr(instrument);
        }
    }

}
