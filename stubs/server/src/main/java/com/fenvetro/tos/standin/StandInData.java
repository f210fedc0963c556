/*
 * Part of the trading server stand-in (stubs/server): its data file.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.qdext.MarketField;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's users, accounts and instruments, read from {@code standin-data.json} on its class
 * path. What users change while the server runs is kept by the services, not written back here.
 */
public class StandInData {
    public static final String RESOURCE = "/standin-data.json";

    public Server server = new Server();
    public List<User> users = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    /** The commission schedules accounts are billed by. */
    public List<Billing> billings = new ArrayList<>();
    public List<Instrument> instruments = new ArrayList<>();
    public List<Story> news = new ArrayList<>();
    /** The global parameters the client gets, by name. */
    public Map<String, String> globalParameters = new HashMap<>();
    /** The server's market schedules: a timing key's name and its time pattern. */
    public Map<String, String> timing = new HashMap<>();
    /** The addresses of the outside services the client may open, by the name of the service's getter. */
    public Map<String, String> urls = new HashMap<>();
    /** The names of the home screen widgets ({@code WidgetKey}s) the server enables. */
    public List<String> homeWidgets = new ArrayList<>();
    /** The top of the industry classification. */
    public Industry industries;
    /** The documents users must read and accept, and those they may read. */
    public List<Disclosure> disclosures = new ArrayList<>();
    /** The public watch lists, such as an index's members. */
    public List<WatchList> watchLists = new ArrayList<>();
    /** The companies of the data file's stocks: their industry, shares and corporate events. */
    public List<Company> companies = new ArrayList<>();
    /** The economic calendar's events. */
    public List<EconomicEvent> economicEvents = new ArrayList<>();
    /** The custom calendars with their events. */
    public List<CustomCalendar> customCalendars = new ArrayList<>();
    /** The currencies' overnight rates and the financing profiles of forex positions. */
    public ForexFinancing forexFinancing = new ForexFinancing();
    /** What the research screens show of a symbol: fundamentals, ratings, earnings, a fund's holdings. */
    public List<Research> research = new ArrayList<>();
    /** The economic data series and the categories of their catalogue. */
    public EconomicData economicData = new EconomicData();
    /** The spread orders users show in the public spread books. */
    public List<PublicOrder> publicOrders = new ArrayList<>();
    /** The scripts published to all users: scanner criteria and custom columns. */
    public List<PublicScript> publicScripts = new ArrayList<>();
    /** The featured slides of the home screen. */
    public List<Slide> featuredSlides = new ArrayList<>();
    /** The exchanges of the home screen's world clock: their zones and trading hours. */
    public List<Exchange> exchanges = new ArrayList<>();
    /** The market events the home screen counts down to. */
    public List<MarketEvent> marketEvents = new ArrayList<>();
    /** The TV channels the stand-in's web server streams. */
    public List<Channel> tvChannels = new ArrayList<>();
    /** The trade flash messages of the desk. */
    public List<Flash> tradeFlash = new ArrayList<>();
    /** The messages users get when the server starts. */
    public List<Message> messages = new ArrayList<>();
    /** The chat rooms, the support department's hours and the seminars. */
    public Chat chat = new Chat();
    /** What the order-book engine is started with. */
    public BookMap bookMap = new BookMap();
    /** The rules the chart describer describes a chart by, until they are set anew. */
    public List<DescriberRule> describerRules = new ArrayList<>();
    /** The margin rates of instruments, by type and, before those, by symbol. */
    public List<MarginRate> marginRates = new ArrayList<>();

    public static StandInData load() {
        try (InputStream in = StandInData.class.getResourceAsStream(RESOURCE)) {
            if (in == null)
                throw new IllegalStateException("No " + RESOURCE + " on the class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, StandInData.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }

    public User findUser(String login) {
        for (User user : users)
            if (user.login.equalsIgnoreCase(login))
                return user;
        return null;
    }

    public Account findAccount(String code) {
        for (Account account : accounts)
            if (account.code.equals(code))
                return account;
        return null;
    }

    public Company findCompany(String symbol) {
        for (Company company : companies)
            if (company.symbol.equals(symbol))
                return company;
        return null;
    }

    public User findUser(int id) {
        for (User user : users)
            if (user.id == id)
                return user;
        return null;
    }

    public Research findResearch(String symbol) {
        for (Research r : research)
            if (r.symbol.equals(symbol))
                return r;
        return null;
    }

    public Instrument findInstrument(String symbol) {
        for (Instrument instrument : instruments)
            if (instrument.symbol.equals(symbol))
                return instrument;
        return null;
    }

    /** The name and build this server tells the client. */
    /** The vendor the order-book engine's feature packages are given by, and how long its quote-data tokens last. */
    public static class BookMap {
        public String vendorId = "";
        public int tokenMinutes;
    }

    /**
     * The margin rates of a symbol, or of each instrument of a type (STOCK, ETF, FUTURE, FOREX...):
     * its initial and maintenance rates (fractions of the value; none where not given), whether it is
     * marginable, how many shares can be borrowed to short it (0 none, -1 unknown), whether it is
     * hard to borrow and at what rate, and whether it is a commission-free ETF.
     */
    public static class MarginRate {
        public String symbol;
        public String type;
        public double initial = Double.NaN;
        public double maintenance = Double.NaN;
        public boolean marginable = true;
        public int borrowable = -1;
        public boolean hardToBorrow;
        public double borrowRate = Double.NaN;
        public boolean commissionFreeEtf;
    }

    /** The margin rate of the symbol: its own, else that of its instrument type; null for none. */
    public MarginRate findMarginRate(String symbol, String type) {
        for (MarginRate rate : marginRates)
            if (symbol.equals(rate.symbol))
                return rate;
        for (MarginRate rate : marginRates)
            if (rate.symbol == null && type != null && type.equals(rate.type))
                return rate;
        return null;
    }

    /** A rule of the chart describer: its text applies when its thinkScript condition holds at the last bar. */
    public static class DescriberRule {
        public String name;
        public String condition;
        public String text;
    }

    public static class Server {
        public String systemName;
        public String build;
        public String buildDate;
        public String compatibleBuild;
        public String compatibleBuildDate;
        public String tdamlVersion;
        /** The zone of the server's time, which the client takes for its market times. */
        public String timeZone;
        /** How long a session's access token and its refresh token last, in seconds. */
        public long accessTokenSeconds;
        public long refreshTokenSeconds;
        /** How long a login waits before its second factor is approved, and at most. */
        public long twoFactorApprovalSeconds;
        public long twoFactorTimeoutSeconds;
        /** How many revisions of a user's script the server keeps: untagged ones and tagged ones. */
        public int untaggedScriptRevisions;
        public int taggedScriptRevisions;
        /** The name of this machine that the stand-in's web server listens on and its addresses use. */
        public String webHost = "localhost";
    }

    public static class User {
        /** Above the ids of the internal users and roles (the system user is 1, roles go up to 75). */
        public int id;
        public String login;
        public String password;
        public String firstName;
        public String lastName;
        public String email;
        /**
         * The names of the {@code FeaturePermission}s (or {@code GeneralPermission}s, or the
         * {@code SupportPermission}s of the support channels the user may ask) of the user's passport.
         */
        public List<String> permissions = new ArrayList<>();
        /** The codes of the internal roles the user holds (such as {@code CLIENT}). */
        public List<String> roles = new ArrayList<>();
        /** The {@code QuoteSource}s whose real-time quotes the user may see. */
        public List<String> quotes = new ArrayList<>();
        /** The codes of the user's accounts. */
        public List<String> accounts = new ArrayList<>();
        /** The login waits for a second factor's approval, which the stand-in gives after a few seconds. */
        public boolean twoFactor;
        /** The access (a {@code ChatAccess} name) the user has in a chat room, by the room's id. */
        public Map<Integer, String> chatAccess = new HashMap<>();
        /** The mobile devices the user registered for notifications. */
        public List<Device> devices = new ArrayList<>();
    }

    /** A mobile device that notifications go to. */
    public static class Device {
        public int id;
        public String name;
        public String vendorId;
        public String appKey;
        public String appVersion;
    }

    public static class Chat {
        /** The public chat rooms: a {@code ChatRoom}'s ordinal as the id. */
        public List<Room> rooms = new ArrayList<>();
        /** The support departments' working hours. */
        public List<SupportSchedule> supportHours = new ArrayList<>();
        /**
         * The support hours' settings by their {@code ChatSupportHours} keys: the messages (such as
         * {@code OPEN_MESSAGE.en-US}) and {@code INCLUDE_SUPPORT_NUMBER}.
         */
        public Map<String, String> supportSettings = new HashMap<>();
        public List<Seminar> seminars = new ArrayList<>();
    }

    public static class Room {
        public int id;
        public String name;
        /** A {@code ChatStatus} name. */
        public String status = "OPEN";
    }

    public static class SupportSchedule {
        /** A {@code SupportDepartment} name. */
        public String department;
        public boolean open;
        /** The weekly working intervals, such as {@code mo_08:00-fr_20:00}. */
        public String intervals;
        public String timeZone;
        public boolean active = true;
    }

    /** A seminar held in a chat room: when it began before the server started and how long it lasts. */
    public static class Seminar {
        public int id;
        public int chatId;
        public String name;
        public String instructor;
        public int minutesAgo;
        public int minutes;
        public double rating;
        public int attendees;
        public List<Reference> references = new ArrayList<>();
        /** What was said, as closed captions. */
        public List<Caption> captions = new ArrayList<>();
    }

    public static class Reference {
        public String url;
        public String title;
        public String description;
    }

    /** Closed captions: the second of the seminar they start at, how many seconds they show and the text. */
    public static class Caption {
        public int second;
        public int seconds;
        public String text;
    }

    public static class Account {
        public int id;
        public String code;
        public String title;
        public String currency = "USD";
        public double cash;
        /** A paper-trading account. */
        public boolean paper;
        /** The code of the forex account that trades the account's currency pairs; empty: none. */
        public String forexAccount = "";
        /** The code of the futures account that trades the account's futures; empty: none. */
        public String futuresAccount = "";
        /** The id of the commission schedule the account is billed by. */
        public long billing;
        public List<Position> positions = new ArrayList<>();
    }

    /**
     * A commission schedule: its values by the names of {@code Billing.NAMES} (such as "Stock
     * Ticket 1st" or "Equity Option Rate 1st"); a value not named is zero.
     */
    public static class Billing {
        public long id;
        public String name;
        public Map<String, Double> values = new HashMap<>();
    }

    public Billing findBilling(long id) {
        for (Billing billing : billings)
            if (billing.id == id)
                return billing;
        return null;
    }

    public static class Industry {
        public int id;
        public String name;
        public int min;
        public int max;
        public List<Industry> children = new ArrayList<>();
    }

    public static class Disclosure {
        public int id;
        public String title;
        /** The document's text (HTML). */
        public String body;
        /** Published on (yyyy-MM-dd). */
        public String published;
        /** A {@code DisclosureCategory}'s name. */
        public String category = "REGULAR";
        /** The logins of the users who accepted it before the server started. */
        public List<String> acceptedBy = new ArrayList<>();
    }

    public static class Position {
        public String symbol;
        public double quantity;
        public double price;
    }

    public static class Instrument {
        public String symbol;
        /** STOCK, INDEX, OPTION, FUTURE or FOREX. */
        public String type;
        public String description;
        public String exchange;
        /** The starting price. */
        public double price;
        /** Of an option: its underlying, expiration (yyyy-MM-dd), strike and CALL or PUT. */
        public String underlying;
        public String expiration;
        public double strike;
        public String right;
        /** The yearly volatility of its price walk (of an option: the volatility it is priced with). */
        public double volatility = 0.3;
        /** Of a future: the contract's multiplier. */
        public double multiplier = 1;
        /** Of a future: the time pattern of its own trading hours, in the server's zone; none: the regular hours. */
        public String tradingHours;
        /** How its price moves with the market's (not of an option); none: NaN. */
        public double beta = Double.NaN;
        /**
         * Of a future: the fees each contract traded is charged, by the name of their
         * {@code TosFees.FeeType} (such as EXCHANGE or NFA); none: no fees.
         */
        public Map<String, Double> fees = new HashMap<>();
    }

    /** A news story: its code, how long before the server's start it came out, and what it is about. */
    public static class Story {
        public String code;
        public int minutesAgo;
        /** The name of its {@code NewsSource}. */
        public String source;
        public String title;
        public List<String> symbols = new ArrayList<>();
        public List<String> keywords = new ArrayList<>();
        public String body;
        /** Of a video clip: its stream and thumbnail (paths of the web server or addresses) and its seconds. */
        public String link;
        public String thumbnail;
        public int duration;
    }

    /** A featured slide of the home screen: its title, text and the address it opens. */
    public static class Slide {
        public String title;
        public String body;
        public String url;
    }

    /**
     * An exchange: its id, name, city and zone, its work days (Sunday first, O open and C closed),
     * its hours (hh:mm AM/PM of its zone) and its lunch break, if it has one.
     */
    public static class Exchange {
        public int id;
        public String name;
        public String location;
        public String timeZone;
        public String workDays = "COOOOOC";
        public String open;
        public String close;
        public String lunchStart;
        public String lunchEnd;
    }

    /**
     * A market event: its id, name, day (counted from the day the server starts) and time (HH:mm of
     * the server's zone), the page that tells of it and whether it is a NYSE holiday.
     */
    public static class MarketEvent {
        public int id;
        public String name;
        public int day;
        public String time;
        public String url;
        public boolean nyseHoliday;
    }

    /** A TV channel: the name of its stream and its title. */
    public static class Channel {
        public String stream;
        public String title;
    }

    /**
     * A trade flash message: its subject and text, the symbol it is about, how long before the
     * server's start it came, and whether the execution scanner made it (its subject the scan's title).
     */
    public static class Flash {
        public String subject;
        public String body;
        public String symbol;
        public int minutesAgo;
        public boolean scanner;
    }

    /** A message sent to the users of the logins when the server starts. */
    public static class Message {
        public List<String> to = new ArrayList<>();
        public String text;
    }

    /** A public watch list: its id (an index's is the client's id of that index) and symbols. */
    public static class WatchList {
        public int id;
        public String name;
        public List<String> symbols = new ArrayList<>();
    }

    public static class ForexFinancing {
        public List<OvernightRate> overnightRates = new ArrayList<>();
        public List<FinancingProfile> profiles = new ArrayList<>();
    }

    /** A currency's overnight rates: bid and offer, yearly, as fractions (0.04 is 4%). */
    public static class OvernightRate {
        public String currency;
        public double bid;
        public double offer;
    }

    /** A forex financing profile: its payout cap and charge floor (yearly fractions) and markups. */
    public static class FinancingProfile {
        public int id;
        public String name;
        public String description;
        /** A {@code ClearingFirm}'s name. */
        public String clearingFirm;
        /** The clearing firm's default profile. */
        public boolean isDefault;
        public double maxPayout;
        public double minCharge;
        public List<Markup> markups = new ArrayList<>();
    }

    /** A currency's financing markup and conversion markups of a profile. */
    public static class Markup {
        public String currency;
        public double financing;
        public double bidConversion;
        public double offerConversion;
    }

    /**
     * A company: its stock's symbol, industry (a code of the industry tree's ranges), shares, web
     * site and corporate events. An event's days count from the day the server starts (0 is that
     * day, -1 the day before).
     */
    public static class Company {
        public String symbol;
        public int gicsCode;
        public long shares;
        public String website;
        public List<EarningsEvent> earnings = new ArrayList<>();
        public List<DividendEvent> dividends = new ArrayList<>();
        public List<SplitEvent> splits = new ArrayList<>();
        public List<ConferenceCall> conferenceCalls = new ArrayList<>();
    }

    /** An earnings release: its day, an {@code AnnouncementTime}'s name, quarter (Q1..Q4), fiscal year and EPS. */
    public static class EarningsEvent {
        public int day;
        public String time;
        public String quarter;
        public int fiscalYear;
        public double eps;
        /** The EPS reported, null until it is. */
        public Double actualEps;
    }

    /** A dividend: the amount and its days (ex-dividend, record, payable, announced). */
    public static class DividendEvent {
        public double amount;
        public int exDay;
        public int recordDay;
        public int payDay;
        public int announcedDay;
    }

    /** A split: numerator for denominator on its day, announced before. */
    public static class SplitEvent {
        public double numerator;
        public double denominator;
        public int day;
        public int announcedDay;
    }

    /** A conference call: its day and time (HH:mm of the server's zone), dial-in number, pass code and listen link. */
    public static class ConferenceCall {
        public int day;
        public String time;
        public String number;
        public String passCode;
        public String url;
    }

    /** An economic event: its id, day and time (HH:mm), name, code, texts and figures. */
    public static class EconomicEvent {
        public int id;
        public int day;
        public String time;
        public String name;
        public String code;
        public String definition;
        public String description;
        public String highlights;
        public List<EconomicValue> values = new ArrayList<>();
    }

    public static class EconomicValue {
        public String name;
        public String actual;
        public String previous;
        public String consensus;
        public String prefix;
        public String suffix;
    }

    /** A custom calendar: its id, name, description, colour (RGB) and icon's name, and its events. */
    public static class CustomCalendar {
        public int id;
        public String name;
        public String description;
        public int color;
        public String iconName;
        public List<CustomEvent> events = new ArrayList<>();
    }

    /** A custom calendar's event: its id, day, times (HH:mm) or whole day, and texts. */
    public static class CustomEvent {
        public int id;
        public String name;
        public int day;
        public String start;
        public String end;
        public boolean allDay;
        public String location;
        public String description;
        public String link;
    }

    /**
     * The research of one symbol. Record values are kept by the name of the record's setter
     * without "set" (a number or a text); the history and earnings count back from the server's
     * start, so they stay recent.
     */
    public static class Research {
        public String symbol;
        /** The {@code FundamentalInfoRecord} values. */
        public Map<String, Object> info = new HashMap<>();
        /** The {@code FundamentalHistoryRecord} values of the years before this one, the last year first. */
        public List<Map<String, Double>> annual = new ArrayList<>();
        /** The same of the quarters before this one, the last quarter first. */
        public List<Map<String, Double>> quarterly = new ArrayList<>();
        /** The analysts' ratings. */
        public List<Rating> ratings = new ArrayList<>();
        /** The quarters' earnings: first the quarter whose release is still to come, then those before it. */
        public List<Earnings> earnings = new ArrayList<>();
        /** Of an exchange-traded fund: the fund and its holdings. */
        public Fund fund;
        /** The company's valuation model, as the valuation model service answers it. */
        public JsonObject valuation;

        /** The number of the {@code FundamentalInfoRecord} value of the name; NaN where it holds none. */
        public double value(String name) {
            Object value = info.get(name);
            return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        }

        /**
         * A field of the fundamentals: its current value (years 0) or its average of 3 or 5 years, as
         * the data file names them ({@code PriceToEarningsRatioCurrent}, {@code Revenue3yrAvg},
         * {@code DividendYield5yr}); NaN where it holds none.
         */
        public double value(InfoField field, int years) {
            String name = field == InfoField.MARKET_CAP_TO_COMMON_EQUITY_RATIO ? "MarketCapitalizationToCommonEquityRatio" :
                field == InfoField.BOOK_VALUE_PER_SHARE_GROWTH ? "BookValuePerShare" : camelCase(field.name());
            return value(name + (years == 0 ? "Current" : years == 3 ? "3yrAvg" :
                field.getGroup() == InfoField.Group.VALUATION ? "5yr" : "5yrAvg"));
        }

        /**
         * A field of the yearly or quarterly fundamentals (the history record's field of its name), the
         * periods back from the last one (0); NaN where the data file holds none.
         */
        public double value(HistoryField field, HistoryPeriodType type, int back) {
            String name = MarketField.valueOf("FH_" + field.name()).getName();
            List<Map<String, Double>> periods = type == HistoryPeriodType.ANNUAL ? annual : quarterly;
            return back < periods.size() ? periods.get(back).getOrDefault(name, Double.NaN) : Double.NaN;
        }

        /** PRICE_TO_EARNINGS_RATIO as PriceToEarningsRatio. */
        private static String camelCase(String name) {
            StringBuilder result = new StringBuilder();
            for (String word : name.split("_"))
                result.append(word.charAt(0)).append(word.substring(1).toLowerCase());
            return result.toString();
        }
    }

    public static class Rating {
        /** A {@code ReportProvider.Provider}'s name. */
        public String provider;
        public String rating;
        public String url;
        /** yyyy-MM-dd */
        public String date;
    }

    /** The Wall Street consensus of a quarter and, once released, what the company reported. */
    public static class Earnings {
        public double eps;
        public double epsLow;
        public double epsHigh;
        public double revenue;
        public double revenueLow;
        public double revenueHigh;
        public Double actualEps;
        public Double actualRevenue;
    }

    public static class Fund {
        /** yyyy-MM-dd */
        public String inception;
        public double sharesOutstanding;
        public double grossExpenseRatio;
        /** A {@code DistributionFrequency}'s name. */
        public String distribution;
        public double indexDividendYield;
        public List<Holding> holdings = new ArrayList<>();
    }

    public static class Holding {
        public String symbol;
        public String description;
        public double weighting;
        /** The holding's industry, a number of the data file's industry ranges. */
        public int gicsCode;
        public double shares;
        public double avgCost;
    }

    /** A published script: its folder, name, body, aggregation period and kind. */
    public static class PublicScript {
        public String folder;
        public String name;
        public String body;
        /** The short name of a {@code ChartAggregationPeriod}, such as "d". */
        public String period;
        /** A {@code PublicScript.ScriptType}'s name. */
        public String type;
    }

    /** A working limit order of a spread: its quantity, each leg's ratio of it, and its price. */
    public static class PublicOrder {
        /** A {@code Spread}'s name. */
        public String spread;
        public double quantity;
        public double price;
        /** How long before the server's start it was placed. */
        public int minutesAgo;
        public List<PublicOrderLeg> legs = new ArrayList<>();
    }

    public static class PublicOrderLeg {
        public String symbol;
        /** Negative for a leg sold. */
        public double ratio;
    }

    public static class EconomicData {
        public List<EconomicCategory> categories = new ArrayList<>();
        public List<EconomicSeries> series = new ArrayList<>();
    }

    public static class EconomicCategory {
        public int id;
        public String description;
        public List<Integer> children = new ArrayList<>();
    }

    /** An economic data series: its symbol (namespace FRED), catalogue and observations. */
    public static class EconomicSeries {
        public String symbol;
        public String description;
        /** A {@code FrequencyType}'s name. */
        public String frequency;
        public List<Integer> categories = new ArrayList<>();
        public String units;
        public String unitsShort;
        public int popularity;
        /** A {@code SeasonalAdjustmentType}'s name. */
        public String seasonalAdjustment;
        /** The observations: date (yyyy-MM-dd) and value, oldest first. */
        public List<Observation> observations = new ArrayList<>();
    }

    public static class Observation {
        public String date;
        public double value;
    }
}
