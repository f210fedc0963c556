/*
 * Stand-in for the trading server, which is not here (see stubs/server/pom.xml and the README): a
 * program the client connects to on this machine. It listens through 059_rmi's server side, serves
 * the client's bean calls (BeanInvoker) and the quote-data connection service, and publishes quote
 * data on its collectors, answering from its data file and from what users change while it runs.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.qtp.AgentAdapter;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.access.ConfigurationManagementService;
import com.fenvetro.tos.accounts.InstrumentManagementService;
import com.fenvetro.tos.access.NotificationConfigService;
import com.fenvetro.tos.access.NotificationService;
import com.fenvetro.tos.accounts.AccountManagementService;
import com.fenvetro.tos.accounts.FxStatementsService;
import com.fenvetro.tos.fx.ForexReportService;
import com.fenvetro.tos.accounts.AccountStatementService;
import com.fenvetro.tos.accounts.OrderBookLookupService;
import com.fenvetro.tos.accounts.InstrumentSpanService;
import com.fenvetro.tos.accounts.UserAccountManagementService;
import com.fenvetro.tos.accounts.FuturesInstrumentsService;
import com.fenvetro.tos.alerts.AlertManagementService;
import com.fenvetro.tos.bookmap.BookMapService;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.ccalendar.CustomCalendarManagementService;
import com.fenvetro.tos.chart.ChartEntitiesService;
import com.fenvetro.tos.chat.ChatService;
import com.fenvetro.tos.config.SharedConfigService;
import com.fenvetro.tos.customquotes.CustomQuotes;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.describer.DescriberRulesService;
import com.fenvetro.tos.disclosures.DisclosuresService;
import com.fenvetro.tos.dumps.ThreadDumpService;
import com.fenvetro.tos.executionscanner.ExecutionScannerControlService;
import com.fenvetro.tos.drawings.service.DrawingsSyncService;
import com.fenvetro.tos.externalservices.ExternalServicesService;
import com.fenvetro.tos.feed.QDConnectionService;
import com.fenvetro.tos.gics.GICSService;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.media.UserMediaManagementService;
import com.fenvetro.tos.media.provider.MediaProviderService;
import com.fenvetro.tos.newsfeed.HomeTabConfigurationService;
import com.fenvetro.tos.orders.TradingService;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.EconodayRecord;
import com.fenvetro.tos.qdext.records.HeatMapRecord;
import com.fenvetro.tos.statestreet.StateStreetService;
import com.fenvetro.tos.statisticsreporter.ClientStatisticService;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkstuff.ThinkStuffService;
import com.fenvetro.tos.users.NotesManagementService;
import com.fenvetro.tos.users.UserManagementService;
import com.fenvetro.tos.users.WatchListService;
import com.fenvetro.tos.users.session.UserSessionAttributesService;
import com.fenvetro.toschart.describer.api.DescriberService;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server: its data, its sessions, its quote-data collectors and the endpoint that
 * serves them. {@code main} takes the address to listen on ({@code :7002} by default); with the
 * system properties {@code standin.feed.agents} and {@code standin.feed.distributors} (such as
 * {@code :7011} and {@code :7015}) it also opens the order fill and reject feed there.
 */
public class TradingServerStandIn {
    private static final Logging log = Logging.getLogging(TradingServerStandIn.class);
    public static final String DEFAULT_ADDRESS = ":7002";
    /** How often the market makes its round of trades. */
    public static final long TRADE_INTERVAL_MILLIS = 1000;

    private final StandInData data;
    private final Sessions sessions;
    private final DataScheme scheme = ThinkorswimDataScheme.getInstance();
    private final QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder().withScheme(scheme).build();
    private final QDStream stream = QDFactory.getDefaultFactory().streamBuilder().withScheme(scheme).build();
    private final QDHistory history = QDFactory.getDefaultFactory().historyBuilder().withScheme(scheme).build();
    private final BeanInvokerService invoker;
    private final RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
    private final Market market;
    private final MarketDataPublisher publisher;
    private final Accounts accounts;
    private OrderFeed orderFeed;
    private final ResearchPublisher research;
    private final PublicOrders publicOrders;
    private final HistoricalSnapshots snapshots;
    private final ScriptCalculatorHost scriptCalculator;
    private final Scanner scanner;
    private ValuationModelServer valuation;
    private final Map<String, UserState> userStates = new ConcurrentHashMap<>();
    /** The users' notes, which orders placed with a note add to. */
    private final NotesManagementAnswers notes = new NotesManagementAnswers(this);
    private final WatchLists watchLists;
    private final Alerts alerts;
    private final ForexFinancing forexFinancing;
    private final HeatMapPublisher heatMaps;
    private final CustomCalendars customCalendars;
    private final CalendarPublisher calendar;
    private final WebServer web;
    private final Messages messages;
    private final SharedItems sharedItems = new SharedItems();
    private final Videos videos;
    private final OnDemand onDemand;
    private final TickerTapePublisher tickerTape;
    private final VolumeProfilePublisher volumeProfiles;
    private final MarginParametersPublisher marginParameters;
    private final DescriberRulesAnswers describerRules;
    private volatile String address = "";
    private final TwoFactorApprovals twoFactorApprovals = new TwoFactorApprovals(this);

    public TradingServerStandIn(StandInData data) {
        this.data = data;
        this.sessions = new Sessions(data);
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.of(data.server.timeZone);
        this.web = new WebServer(data.server.webHost);
        this.videos = new Videos(data, web);
        for (StandInData.Story story : data.news) {
            story.link = web.resolve(story.link);
            story.thumbnail = web.resolve(story.thumbnail);
        }
        this.market = new Market(data, zone, now, now);
        this.publisher = new MarketDataPublisher(market, data, zone, now, ticker, history);
        this.messages = new Messages(stream, zone);
        this.accounts = new Accounts(data, market, messages, now);
        this.watchLists = new WatchLists(data, market);
        this.alerts = new Alerts(market, messages, ticker);
        this.forexFinancing = new ForexFinancing(data, market);
        this.heatMaps = new HeatMapPublisher(market, watchLists, data, ticker);
        this.customCalendars = new CustomCalendars(data, messages, now);
        this.calendar = new CalendarPublisher(data, market, now, ticker, history);
        publisher.leave((record, symbol) -> record instanceof HeatMapRecord || record instanceof EconodayRecord
            || record instanceof CorpActionHistoryRecord);
        this.onDemand = new OnDemand(market, data, web, now);
        this.tickerTape = new TickerTapePublisher(market, ticker);
        this.volumeProfiles = new VolumeProfilePublisher(market, ticker, history, publisher);
        this.marginParameters = new MarginParametersPublisher(market, data, ticker, publisher);
        this.research = new ResearchPublisher(market, data, zone, now, ticker, history, publisher);
        this.publicOrders = new PublicOrders(data, market, now);
        this.snapshots = new HistoricalSnapshots(market, onDemand);
        this.scriptCalculator = new ScriptCalculatorHost(data, market, ticker, history, publisher);
        this.scanner = new Scanner(market, data, watchLists, scriptCalculator, ticker, publisher);
        scriptCalculator.setRequests(ThinkScriptRequest.FORMULA_ALERT_TAG, alerts::alertRequest);
        alerts.setScanner(scanner);
        this.describerRules = new DescriberRulesAnswers(this);
        this.invoker = new BeanInvokerService(sessions);
        registerServices(now);
    }

    /**
     * Each service interface that the client calls is answered by one class of this package.
     */
    private void registerServices(long start) {
        invoker.register(ConfigurationManagementService.class, new ConfigurationAnswers(this));
        invoker.register(UserManagementService.class, new UserManagementAnswers(this));
        invoker.register(InstrumentManagementService.class, new InstrumentManagementAnswers(this));
        invoker.register(TradingService.class, new TradingAnswers(this));
        invoker.register(UserAccountManagementService.class, new UserAccountManagementAnswers(this));
        invoker.register(AccountManagementService.class, new AccountManagementAnswers(this));
        invoker.register(UserSessionAttributesService.class, new UserSessionAttributesAnswers(this));
        invoker.register(DisclosuresService.class, new DisclosuresAnswers(this));
        invoker.register(GICSService.class, new GICSAnswers(this));
        invoker.register(ExternalServicesService.class, new ExternalServicesAnswers(this));
        invoker.register(NotificationService.class, new NotificationAnswers(this));
        invoker.register(NotificationConfigService.class, new NotificationConfigAnswers(this));
        invoker.register(CustomCalendarManagementService.class, new CustomCalendarManagementAnswers(this));
        CustomQuotesAnswers customQuotes = new CustomQuotesAnswers(this);
        invoker.register(CustomQuotes.class, customQuotes);
        scriptCalculator.setRequests(ThinkScriptRequest.FORMULA_CUSTOM_COLUMN_TAG, customQuotes::columnRequest);
        invoker.register(HomeTabConfigurationService.class, new HomeTabConfigurationAnswers(this, start));
        invoker.register(ChatService.class, new ChatAnswers(this));
        invoker.register(ChartEntitiesService.class, new ChartEntitiesAnswers(this));
        invoker.register(WatchListService.class, new WatchListAnswers(this));
        invoker.register(NotesManagementService.class, notes);
        invoker.register(SharedConfigService.class, new SharedConfigAnswers(this));
        invoker.register(StateStreetService.class, new StateStreetAnswers(this));
        invoker.register(AlertManagementService.class, new AlertManagementAnswers(this));
        invoker.register(InstrumentSpanService.class, new InstrumentSpanServiceAnswers(this));
        invoker.register(AccountStatementService.class, new AccountStatementAnswers(this));
        invoker.register(OrderBookLookupService.class, new OrderBookLookupAnswers(this));
        ForexReportAnswers forexReports = new ForexReportAnswers(this);
        invoker.register(ForexReportService.class, forexReports);
        invoker.register(FxStatementsService.class, forexReports);
        invoker.register(MediaProviderService.class, new MediaProviderAnswers(this));
        invoker.register(UserMediaManagementService.class, new UserMediaManagementAnswers(this));
        ThinkStuffAnswers thinkStuff = new ThinkStuffAnswers(this, start);
        invoker.register(ThinkStuffService.class, thinkStuff);
        invoker.register(ExecutionScannerControlService.class, new ExecutionScannerControlAnswers(thinkStuff));
        invoker.register(ThreadDumpService.class, new ThreadDumpAnswers(this));
        invoker.register(ClientStatisticService.class, new ClientStatisticAnswers());
        invoker.register(DrawingsSyncService.class, new DrawingsSyncAnswers(this));
        invoker.register(DescriberRulesService.class, describerRules);
        invoker.register(BookMapService.class, new BookMapAnswers(this));
        invoker.register(FuturesInstrumentsService.class, new FuturesInstrumentsAnswers(this));
    }

    /**
     * The user a key names: by id when it has one, else by its login (qualified or not).
     *
     * @throws UserNotFoundException when the data file holds no such user
     */
    public StandInData.User findUser(UserKey key) throws UserNotFoundException {
        StandInData.User user = key == null ? null : key.getUserId() != UserKey.ID_UNDEFINED ?
            data.findUser(key.getUserId()) : data.findUser(AuthUtils.getLogin(key.getUserCode()));
        if (user == null)
            throw new UserNotFoundException("No user " + key);
        return user;
    }

    /**
     * What the user changed while the server runs.
     */
    public UserState getUserState(StandInData.User user) {
        return userStates.computeIfAbsent(user.login, login -> new UserState());
    }

    public int getUserVersion(StandInData.User user) {
        return getUserState(user).getVersion();
    }

    /**
     * This server: the build and the time zone of its data file.
     */
    public ServerInfo getServerInfo() {
        StandInData.Server s = data.server;
        return new ServerInfo(s.systemName, s.build, s.buildDate, s.compatibleBuild, s.compatibleBuildDate,
            s.tdamlVersion, TimeZone.getTimeZone(s.timeZone));
    }

    public void start(String address) throws IOException {
        twoFactorApprovals.start();
        endpoint.getServer().export(BeanInvoker.class, invoker);
        endpoint.getServer().export(QDConnectionService.class, new QDConnectionAnswers(this));
        endpoint.getServer().export(DescriberService.class, new DescriberAnswers(this));
        endpoint.setAttachedMessageAdapterFactory(new AgentAdapter.Factory(ticker, stream, history, null));
        endpoint.connect(address);
        if (!endpoint.isConnected())
            throw new IllegalStateException("Cannot listen on " + address);
        this.address = address;
        market.start(TRADE_INTERVAL_MILLIS);
        alerts.start();
        web.start();
        for (StandInData.Message message : data.messages)
            for (String login : message.to)
                messages.send(data.findUser(login), message.text);
        scriptCalculator.start();
        try {
            valuation = new ValuationModelServer(data, Integer.getInteger(ValuationModelServer.PORT_PROPERTY, 0));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serve the valuation models", e);
        }
        log.info("Trading server stand-in listens on " + address);
    }

    /**
     * Opens the order fill and reject feed at its agent and distributor addresses.
     */
    public void startOrderFeed(String agentAddress, String distributorAddress) {
        List<String> codes = new ArrayList<>();
        for (AccountBook book : accounts.getBooks())
            codes.add(book.getCode());
        orderFeed = new OrderFeed(stream, codes, agentAddress, distributorAddress);
    }

    public void close() {
        if (orderFeed != null)
            orderFeed.close();
        market.stop();
        accounts.close();
        alerts.stop();
        publisher.close();
        tickerTape.close();
        volumeProfiles.close();
        marginParameters.close();
        research.close();
        scanner.close();
        if (valuation != null)
            valuation.close();
        messages.close();
        heatMaps.close();
        calendar.close();
        web.stop();
        endpoint.close();
        twoFactorApprovals.stop();
    }

    public StandInData getData() {
        return data;
    }

    TwoFactorApprovals getTwoFactorApprovals() {
        return twoFactorApprovals;
    }

    public Sessions getSessions() {
        return sessions;
    }

    public DataScheme getScheme() {
        return scheme;
    }

    public QDTicker getTicker() {
        return ticker;
    }

    public QDStream getStream() {
        return stream;
    }

    public QDHistory getHistory() {
        return history;
    }

    public NotesManagementAnswers getNotes() {
        return notes;
    }

    /**
     * The address the server listens on, empty until it does.
     */
    public String getAddress() {
        return address;
    }

    /**
     * The rules the chart describer goes by.
     */
    public DescriberRulesAnswers getDescriberRules() {
        return describerRules;
    }

    public Market getMarket() {
        return market;
    }

    public ResearchPublisher getResearch() {
        return research;
    }

    public PublicOrders getPublicOrders() {
        return publicOrders;
    }

    public HistoricalSnapshots getSnapshots() {
        return snapshots;
    }

    public ScriptCalculatorHost getScriptCalculator() {
        return scriptCalculator;
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * The valuation model service, once the server is started.
     */
    public ValuationModelServer getValuation() {
        return valuation;
    }

    /** The stand-in's web server on this machine. */
    public WebServer getWeb() {
        return web;
    }

    /** The messages the server sends its clients; a user's text with {@link Messages#send}. */
    public Messages getMessages() {
        return messages;
    }

    public Accounts getAccounts() {
        return accounts;
    }

    public WatchLists getWatchLists() {
        return watchLists;
    }

    public Alerts getAlerts() {
        return alerts;
    }

    public ForexFinancing getForexFinancing() {
        return forexFinancing;
    }

    public CustomCalendars getCustomCalendars() {
        return customCalendars;
    }

    public SharedItems getSharedItems() {
        return sharedItems;
    }

    public Videos getVideos() {
        return videos;
    }

    public OnDemand getOnDemand() {
        return onDemand;
    }

    BeanInvokerService getInvoker() {
        return invoker;
    }

    public static void main(String[] args) throws InterruptedException, IOException {
        String address = args.length > 0 && !args[0].isBlank() ? args[0] : DEFAULT_ADDRESS;
        TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
        server.start(address);
        String feedAgents = System.getProperty("standin.feed.agents");
        String feedDistributors = System.getProperty("standin.feed.distributors");
        if (feedAgents != null && !feedAgents.isBlank() && feedDistributors != null && !feedDistributors.isBlank())
            server.startOrderFeed(feedAgents, feedDistributors);
        for (StandInData.User user : server.getData().users)
            log.info("User " + user.login + " (accounts " + user.accounts + ")");
        Thread.currentThread().join();
    }
}
