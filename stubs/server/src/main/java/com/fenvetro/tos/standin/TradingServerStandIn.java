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
import com.fenvetro.tos.access.ConfigurationManagementService;
import com.fenvetro.tos.accounts.InstrumentManagementService;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.feed.QDConnectionService;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.orders.TradingService;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.users.UserManagementService;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * The stand-in server: its data, its sessions, its quote-data collectors and the endpoint that
 * serves them. {@code main} takes the address to listen on ({@code :7002} by default).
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
    private final BeanInvokerService invoker = new BeanInvokerService();
    private final RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
    private final Market market;
    private final MarketDataPublisher publisher;

    public TradingServerStandIn(StandInData data) {
        this.data = data;
        this.sessions = new Sessions(data);
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.of(data.server.timeZone);
        this.market = new Market(data, zone, now, now);
        this.publisher = new MarketDataPublisher(market, data, zone, now, ticker, history);
        registerServices();
    }

    /**
     * Each service interface that the client calls is answered by one class of this package.
     */
    private void registerServices() {
        invoker.register(ConfigurationManagementService.class, new ConfigurationAnswers(this));
        invoker.register(UserManagementService.class, new UserManagementAnswers(this));
        invoker.register(InstrumentManagementService.class, new InstrumentManagementAnswers(this));
        invoker.register(TradingService.class, new TradingAnswers(this));
    }

    /**
     * This server: the build and the time zone of its data file.
     */
    public ServerInfo getServerInfo() {
        StandInData.Server s = data.server;
        return new ServerInfo(s.systemName, s.build, s.buildDate, s.compatibleBuild, s.compatibleBuildDate,
            s.tdamlVersion, TimeZone.getTimeZone(s.timeZone));
    }

    public void start(String address) {
        endpoint.getServer().export(BeanInvoker.class, invoker);
        endpoint.getServer().export(QDConnectionService.class, new QDConnectionAnswers(this));
        endpoint.setAttachedMessageAdapterFactory(new AgentAdapter.Factory(ticker, stream, history, null));
        endpoint.connect(address);
        if (!endpoint.isConnected())
            throw new IllegalStateException("Cannot listen on " + address);
        market.start(TRADE_INTERVAL_MILLIS);
        log.info("Trading server stand-in listens on " + address);
    }

    public void close() {
        market.stop();
        publisher.close();
        endpoint.close();
    }

    public StandInData getData() {
        return data;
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

    public Market getMarket() {
        return market;
    }

    BeanInvokerService getInvoker() {
        return invoker;
    }

    public static void main(String[] args) throws InterruptedException {
        String address = args.length > 0 && !args[0].isBlank() ? args[0] : DEFAULT_ADDRESS;
        TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
        server.start(address);
        for (StandInData.User user : server.getData().users)
            log.info("User " + user.login + " (accounts " + user.accounts + ")");
        Thread.currentThread().join();
    }
}
