/*
 * Collects analytics reports in a bounded queue and posts them from a scheduled background thread
 * through a click-stream sender chosen from the current parameters, tokens and account. The
 * constructor publishes the instance under AnalyticsService.KEY, reruns updateState whenever
 * global parameters, OAuth tokens or the account identifier change, and starts the processing
 * schedule. updateState sets one of three states: UNDEFINED lets reports be stored but not posted,
 * DISABLED blocks both, and ENABLED allows both. It also replaces the location-based GDPR filter
 * when its URL changes, and rebuilds the sender only when the URL, token, account or customer id
 * differ. processReports posts at most one report per run, stamped with the latest fields, and
 * drops the queue while the filter reports protection.
 */
package com.fenvetro.tos.analytics;

import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.location.EvidonLocationProvider;
import com.fenvetro.tos.analytics.location.GdprFilter;
import com.fenvetro.tos.analytics.service.ClickStreamAnonymousReportSender;
import com.fenvetro.tos.analytics.service.ClickStreamAuthenticatedReportSender;
import com.fenvetro.tos.analytics.service.ClickStreamReportSender;
import com.fenvetro.tos.analytics.util.AnalyticsUtil;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.params.AnalyticsServiceParameters;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.AccountCdiProperty;
import com.fenvetro.tos.ui.user.centrals.util.ClientInitialParametersHolder;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class UserGUIAnalyticsService implements AnalyticsService {
    private static final DynamicLogging log = DynamicLogging.getLogger(UserGUIAnalyticsService.class);
    /**
     * Suffixes added to the configured server URL to pick the authenticated or unauthenticated
     * endpoint when the platform check in Utils passes.
     */
    private static final String AUTH = "/auth";
    private static final String UN_AUTH = "/unauth";
    private final ContextDescriptor cd;
    /**
     * Buffer between offerReport on caller threads and processReports on the scheduled thread. Its
     * capacity is 1000, and offers beyond that are dropped rather than blocked.
     */
    private final BlockingQueue<AnalyticsReport> queue;
    /**
     * The endpoint from the last update; along with the token, account and customer id, it is
     * compared with its previous value to decide whether a new sender is needed.
     */
    private URL clickStreamUrl;
    private String accessToken;
    private String clickStreamChannel;
    /**
     * Account identifier put on each report; it is cleared for unauthenticated endpoints and may
     * be replaced by AnalyticsUtil.getAccountIdentifier.
     */
    private volatile String accountCdi;
    private volatile boolean isPaperMoney;
    /**
     * Replaced as a whole on identity changes, so processReports uses whichever sender was last
     * published.
     */
    private volatile ClickStreamReportSender reportSender;
    /**
     * Its previous value decides whether the filter is rebuilt; an unchanged URL keeps the
     * existing filter.
     */
    private volatile String locationProviderUrl;
    private volatile GdprFilter gdprFilter;
    /**
     * Starts UNDEFINED, so reports can be queued but not posted until parameters arrive.
     */
    private volatile State state = State.UNDEFINED;
    /**
     * Taken from the CUSTOMER_ID session attribute and sent as the user identifier; only the
     * authenticated branch assigns it.
     */
    private volatile String schwCustomerId;
    /**
     * A single worker, so filter lookups run off the caller's thread and one at a time.
     */
    ExecutorService gdprServiceExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("GDPRExecutor"));

    public UserGUIAnalyticsService(ContextDescriptor cd) {
        queue = new ArrayBlockingQueue<>(1000);
        this.cd = cd;
        // Publishing the instance lets lookups such as the one in TosChartingClickStreamReporter
        // find it through the context descriptor.
        cd.bind(AnalyticsService.KEY);
        AnalyticsService.KEY.setValue(cd, this);
        // A change to any of these three properties reruns the full state computation with the
        // globally held parameters; the listener arguments are not used.
        cd.addListener(GlobalParametersProperty.KEY, e -> updateState());
        cd.addListener(OAuthTokens.KEY, e -> updateState());
        cd.addListener(AccountCdiProperty.KEY, property -> updateState());
        // Computes the state now instead of waiting for the first property change.
        updateState();
        // The initial delay is 0, so processing starts at once; fixed-rate runs never overlap, so
        // a run waiting in queue.take delays the runs after it.
        ScheduledExecutorService reportExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("StatsReport"));
        //Process the queued reports with a fixed interval of 320 ms.
        reportExecutor.scheduleAtFixedRate(this::processReports, 0, 320, TimeUnit.MILLISECONDS);
    }

    /**
     * Public entry that uses parameters supplied by the caller instead of those in the global
     * holder.
     */
    public void updateState(@NotNull ClientInitialParameters parameters) {
        updateState(parameters.getAnalyticsServiceParameters());
    }

    private void updateState() {
        updateState(ClientInitialParametersHolder.getInstance().get());
    }

    /**
     * Checks run in order: undefined parameters give UNDEFINED and unconfigured ones give
     * DISABLED. Only then are the filter, token, endpoint and sender refreshed, and a configured
     * but disabled service still refreshes its sender.
     */
    private void updateState(@NotNull AnalyticsServiceParameters parameters) {
        boolean isSchwabPlatform = Utils.isSchwabPlatform(cd);
        if (!parameters.isDefined()) {
            log.info("AnalyticsServiceParameters is not presented. Setting UNDEFINED state");
            setState(State.UNDEFINED);
            return;
        }
        if (!parameters.isConfigured()) {
            log.info("ClickStream service is not configured. Reporting is switched off. URL=%s, Channel=%s", parameters.getServerUrl(), parameters.getReportSuite());
            setState(State.DISABLED);
            return;
        }
        // Example: on the first call the previous URL is null, so any non-null provider URL builds
        // a filter; a later call with the same URL skips this block.
        String prevLocationProviderUrl = locationProviderUrl;
        locationProviderUrl = parameters.getLocationProviderUrl();
        try {
            if (!Objects.equals(prevLocationProviderUrl, locationProviderUrl)) {
                if (gdprFilter != null) {
                    // Closes the old filter before the new one takes its place.
                    gdprFilter.close();
                }
                // A malformed provider URL throws here and skips the rest of this block; the catch
                // below logs it and the update carries on.
                gdprFilter = new GdprFilter(cd, new EvidonLocationProvider(new URL(locationProviderUrl)));
                Runnable sendGDPRRequest = () -> {
                    // Reads the field when the task runs, so it checks whichever filter is current
                    // then; calling isProtected on the executor keeps any lookup it makes off the
                    // caller's thread.
                    if (gdprFilter.isProtected()) {
                        log.info("GDPR is in force. The reports are ignored");
                    }
                };
                log.info("Making GDPR Service Call");
                //use this executor to send gdrp request
                gdprServiceExecutor.execute(sendGDPRRequest);
            }
        } catch (MalformedURLException e) {
            log.warn("Can not parse location provider service URL: " + e);
        }

        OAuthTokens tokens = OAuthTokens.KEY.getValue(cd);
        String newAccessToken = null;
        // A blank token counts as absent, which leads to an anonymous sender.
        if (tokens != null && StringUtils.isNotBlank(tokens.getAccessToken())) {
            newAccessToken = tokens.getAccessToken();
        } else {
            log.info("AuthToken is not available, reports will be anonymous");
        }

        // Snapshot taken before the fields are reassigned, for the change check that decides on a
        // new sender.
        URL prevUrl = clickStreamUrl;
        String prevAccountCdi = accountCdi;
        String prevToken = accessToken;
        String prevSchwCustomerId = schwCustomerId;
        ServerInfo serverInfo = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
        try {
            accountCdi = AccountCdiProperty.KEY.getValue(cd);
            // A malformed server URL jumps to the catch, which sets DISABLED.
            clickStreamUrl = new URL(Objects.requireNonNull(parameters.getServerUrl()));
            clickStreamChannel = parameters.getReportSuite();
            accessToken = newAccessToken;
            // Authentication needs both a token and an account identifier. isAuth keeps this value
            // even if setUnAuthClickStreamUrl later clears accountCdi.
            boolean isAuth = accessToken != null && accountCdi != null;
            isPaperMoney = AnalyticsUtil.isPaperMoney(ServerInfoHolder.SERVER_INFO_KEY.getValue(cd));
            // On the platform, with a token, an account and a CUSTOMER_ID session attribute, the
            // URL becomes serverUrl + /auth. Without CUSTOMER_ID it becomes serverUrl + /unauth
            // and the account is cleared. Off the platform the configured URL is used unchanged.
            if (isSchwabPlatform && isAuth) {
                Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
                if (MapUtils.isEmpty(sessionAttributes) || sessionAttributes.get("CUSTOMER_ID") == null) {
                    setUnAuthClickStreamUrl(parameters);
                } else {
                    clickStreamUrl = new URL(parameters.getServerUrl() + AUTH);
                    schwCustomerId = sessionAttributes.get("CUSTOMER_ID");
                    // CUSTOMER_ID was checked as non-null above, so equals is safe. A mismatch
                    // swaps the account for the identifier derived from the server info; equal
                    // values keep it.
                    if (!schwCustomerId.equals(accountCdi)) {
                        accountCdi = AnalyticsUtil.getAccountIdentifier(accountCdi, serverInfo);
                    }
                }
            } else {
                if (isSchwabPlatform) {
                    setUnAuthClickStreamUrl(parameters);
                }
            }
            log.info("Processing with AnalyticsServiceParameters [isEnabled=%b, url=%s, channel=%s], AuthToken=%s, AccountCDI=%s",
                parameters.isEnabled(), parameters.getServerUrl(), parameters.getReportSuite(), BaseValidationUtils.mask(newAccessToken), accountCdi);
            // A new sender is built only if one of the four identity fields changed; for example,
            // a token refresh with the same URL and account still rebuilds it.
            if (!Objects.equals(prevUrl, clickStreamUrl) || !Objects.equals(prevToken, accessToken)
                || !Objects.equals(prevAccountCdi, accountCdi) || !Objects.equals(prevSchwCustomerId, schwCustomerId)) {
                reportSender = isAuth
                    ? new ClickStreamAuthenticatedReportSender(clickStreamUrl, accessToken, isSchwabPlatform)
                    : new ClickStreamAnonymousReportSender(clickStreamUrl);
                log.info("New sender is created: URL=%s AuthToken=%s", clickStreamUrl, BaseValidationUtils.mask(accessToken));
            }
            // DISABLED here keeps the reports already queued, but none are posted until the state
            // returns to ENABLED.
            setState(parameters.isEnabled() ? State.ENABLED : State.DISABLED);
        } catch (MalformedURLException e) {
            setState(State.DISABLED);
            log.warn("Can not parse ClickStream service URL: " + e);
        }
    }

    /**
     * Throws MalformedURLException so the caller's catch handles a bad URL; a cleared accountCdi
     * leaves later reports without an account identifier.
     */
    private void setUnAuthClickStreamUrl(@NotNull AnalyticsServiceParameters parameters) throws MalformedURLException {
        clickStreamUrl = new URL(parameters.getServerUrl() + UN_AUTH);
        accountCdi = null;
    }

    /**
     * Posting needs ENABLED, while storing is also allowed in UNDEFINED, so reports made before
     * parameters arrive wait in the queue.
     */
    public boolean shouldPostReports() {
        return state == State.ENABLED;
    }

    @Override
    public boolean shouldStoreReports() {
        return state != State.DISABLED;
    }

    @Override
    public AnalyticsReport createReport() {
        AnalyticsReport report = new AnalyticsReport();
        // The timestamp is server time from the context at creation, not at sending.
        report.setTimestamp(ServerTime.getServerTime(cd));
        return report;
    }

    @Override
    public boolean offerReport(AnalyticsReport report) {
        // offer never blocks; with 1000 reports waiting it returns false, which also stops
        // TosChartingClickStreamReporter from offering sub-reports.
        boolean success = queue.offer(report);
        if(!success) {
            log.warn("Max Capacity reached for report queue, the report is ignored: " + report);
        }
        return success;
    }

    /**
     * Processes the queued reports
     */
    private void processReports() {
        // Each run handles at most one report; take waits on an empty queue and holds the
        // scheduler thread until a report arrives.
        if (!shouldPostReports()) {
            return;
        }
        //Clear the queue while GDPR is in force.
        if (gdprFilter != null && gdprFilter.isProtected()) {
            queue.clear();
            return ;
        }
        try {
            AnalyticsReport report = queue.take();
            // Checked again after take, because the wait may outlast a change in the filter's
            // answer.
            if (gdprFilter != null && gdprFilter.isProtected()) {
                queue.clear();
                return;
            }
            // These fields are read at send time, so a report queued before an account change goes
            // out with the newer values.
            report.setPapermoney(isPaperMoney);
            report.setChannel(clickStreamChannel);
            report.setAccountIdentifier(accountCdi);
            report.setUserIdentifier(schwCustomerId);
            reportSender.send(report);
        } catch (InterruptedException e) {
            log.warn("Interrupted", e);
        }
    }


    /**
     * Every call is logged, even when the state stays the same.
     */
    private void setState(State state) {
        log.info("setState(%s)", state.name());
        this.state = state;
    }

    enum State {
        ENABLED,
        DISABLED,
        UNDEFINED
    }
}
