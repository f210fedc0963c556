/*
 * Carries a cache command made of a cache id, an integer opcode and a payload, addressed to a
 * server coordinate that decides which topics it is delivered on. Public construction always
 * targets the main coordinate, and buildExternal copies the message onto another coordinate.
 * addMessageTopics derives topics through getCacheMessageTopic and, for main-coordinate messages
 * whose id is in DEDICATED_CACHES_COORDINATES, also through getCacheIdMessageTopic. asCollection
 * turns payloads into collections, and only two cache ids ask for a permission check.
 */
package com.fenvetro.tos.messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

///
/// Message for delivering cache related commands
///
public class CacheMessage extends MessageBase implements MessageWithPermissionCheck {

	private static final long serialVersionUID = 1264256734367745847L;

	public static final String SYMBOL_HISTORY_CACHE_ID = "SymbolHistoryCache";
	public static final String FUTURES_MARGIN_PROFILE_CACHE_ID = "FuturesMarginProfileCache";
	public static final String MARGIN_PROFILE_CACHE_ID  = "MarginProfileCache";

	public static final String DB_PRICES_CACHE_ID = "DbPricesUpdate";
	public static final String SNAPSHOT_PRICES_CACHE_ID = "SnapshotPricesUpdate";
	public static final String DB_CONV_RATES_CACHE_ID = "DbConvRatesUpdate";
	public static final String DB_OVERNIGHT_RATES_CACHE_ID = "DbOvernightRatesUpdate";

	public static final String MARKET_HOURS_DATA_CACHE_ID = "MarketHoursData";

	public static final String GLOBAL_PARAMETERS = "GlobalParameters";
	public static final String ALL_INDUSTRY_GICS_LIST = "AllIndustryGICSList";
	public static final String DESCRIBER_RULES = "DescriberRules";

	public static final String RBM_PARAMETERS = "RBMParameters";
	public static final String SPAN_PARAMETERS = "SpanParameters";
	public static final String NGOMS_SPAN_PARAMETERS = "NgOMSSpanParameters";

	public static final String MARGIN_PROFILE_CONFIGURATION = "MarginProfileConfiguration";
	public static final String EASY_TO_BORROW_CONFIGURATION = "BorrowConfiguration";
	public static final String MARGINABLE_SYMBOLS_CONFIGURATION = "MarginableSymbolsConfiguration";
	public static final String FREE_ETF_SYMBOLS_CONFIGURATION = "FreeEtfSymbolsConfiguration";
	public static final String GLOBAL_TIMING_CONFIGURATION = "GlobalTimingConfiguration";
	public static final String FUTURES_SPREADS = "FuturesSpreads";
	public static final String ACTIVE_ROUTING_SCHEME = "ActiveRoutingScheme";
	public static final String INSTITUTIONAL_ACCOUNTS = "InstitutionalAccounts";


    public static final String CREATE_ACCOUNT = "CreateAccount";

	public static final String EPR_CACHE_ID = "ExpectedPriceRange";
	public static final String CITI_TRADE_RESTRICTIONS = "CitiTradeRestrictions";

	public static final String FRED_CACHE_UPDATE = "FredCacheUpdate";

	public static final String INSTRUMENT_CACHE_ID = "InstrumentCache";
	public static final String INSTRUMENT_SERVICE_CACHE_ID = "InstrumentServiceCache";

	//cache configuration definition COORDINATES must be included in the constant below
	public static final String SCHEDULE_CACHE_ID = "ScheduleCache";
	public static final String CONFIGURATION_CACHE_ID = "ConfigurationCache";

    public static final String HOMESCREEN_EVENTS_REFRESH = "HomescreenEventsRefresh";
    public static final String HOMESCREEN_EXCHANGES_REFRESH = "HomescreenExchangesRefresh";

	public static final String NOTIFICATION_CONFIG_CACHE_ID = "NotificationConfigCache";
	public static final String BILLING_CACHE_ID = "BillingCache";
	public static final String FUTURES_BILLING_CACHE_ID = "FuturesBillingCache";
	public static final String FOREX_BILLING_CACHE_ID = "ForexBillingCache";

    public static final String THINKSTUFF_ACTIVE_TITLES_CACHE_ID = "ThinkStuffActiveTitlesCache";
    public static final String CHAT_SUPPORT_HOURS_CACHE_ID = "ChatSupportHoursCache";

	public static final String STATE_STREET_CLIENT_CACHE_ID = "StateStreetSymbolsClientCache";
	public static final String STATE_STREET_INTERNAL_CACHE_ID = "StateStreetSymbolsInternalCache";
	public static final String PUBLIC_SCRIPT_CACHE_ID = "PublicScriptCache";
	public static final String DISCLOSURES_CACHE_ID = "DisclosuresCache";

    public static final String CAM_NEWT_CACHE_ID = "CamNewtCache";
	public static final String ORDER_STRATEGY_ACTIVATION = "OrderStrategyActivation";

    public static final String MAIN_CACHE_COORDINATE = "main";
    /**
     * Holds the four ids listed in the static block. Membership is tested against
     * cacheId.toString(), so an id object matches when its string form equals one of them.
     */
    public static final Set<String> DEDICATED_CACHES_COORDINATES;

    static {
        List<String> dedicatedCacheServers = Arrays.asList(
                INSTRUMENT_SERVICE_CACHE_ID,
                SCHEDULE_CACHE_ID,
                CONFIGURATION_CACHE_ID,
                SYMBOL_HISTORY_CACHE_ID
        );

        DEDICATED_CACHES_COORDINATES = dedicatedCacheServers.stream()
                .collect(Collectors.toSet());
    }

    /**
     * Typed Object. needPermissionCheck compares it with equals, while topic routing uses its
     * toString().
     */
    protected final Object cacheId;

	protected final int opcode;
    protected final Object data;
	/**
	 * Is null only when buildExternal was given null, and then addMessageTopics adds no topics at
	 * all.
	 */
	protected final String serverCoordinate;

	///
	/// Creates new cache message for the main cache coordinate
	public CacheMessage(Object cacheId, int opcode, Object data) {
		this(cacheId, opcode, data, MAIN_CACHE_COORDINATE);
	}

	private CacheMessage(Object cacheId, int opcode, Object data, String serverCoordinate) {
		this.cacheId = cacheId;
		this.opcode = opcode;
		this.data = data;
		this.serverCoordinate = serverCoordinate;
	}

	/**
	 * On the main coordinate every cache id shares one topic and cacheId is ignored. Any other
	 * coordinate gets a per-id topic.
	 */
	public static String getCacheMessageTopic(Object cacheId, String serverCoordinate) {
		if (serverCoordinate == null) {
			throw new IllegalArgumentException("undefined cache coordinate");
		}
		// For example, id ScheduleCache on main gives cache.main.all, while the same id on
		// coordinate backup gives cache.backup.ScheduleCache.
		if (MAIN_CACHE_COORDINATE.equals(serverCoordinate)) {
			return "cache." + serverCoordinate + ".all";
		}
		return "cache." + serverCoordinate + "." + cacheId;
	}

	public static String getMainCacheMessageTopic(Object cacheId) {
		return getCacheMessageTopic(cacheId, MAIN_CACHE_COORDINATE);
	}

    public static String getCacheIdMessageTopic(Object cacheId) {
        // Only dedicated ids get a per-id topic on main: ScheduleCache yields
        // cache.main.ScheduleCache, and any other id throws IllegalStateException instead of
        // returning a topic.
        if (DEDICATED_CACHES_COORDINATES.contains(cacheId.toString())) {
            return "cache." + MAIN_CACHE_COORDINATE + "." + cacheId;
        } else throw new IllegalStateException("Provided cache id: " + cacheId + " is not included into dedicated caches");
    }

	///
	/// Building a copy of this message for the given cache coordinate
	public CacheMessage buildExternal(String cacheCoordinate) {
		// The copy gets a fresh message time from the implicit MessageBase no-arg constructor. Id,
		// opcode and data are the same references as in this message.
		return new CacheMessage(cacheId, opcode, data, cacheCoordinate);
	}

	///
	/// @return cache identifier
	public Object getCacheId() {
		return cacheId;
	}

	///
	/// @return operation code
	public int getOpcode() {
		return opcode;
	}

	///
	/// @return data
	public Object getData() {
		return data;
	}

	/**
	 * Applies asCollection to this message's payload.
	 */
	public <T> Collection<T> asCollectionData() {
		return asCollection(getData());
	}

	@Override
	public String toString() {
		// Object arrays are wrapped with Arrays.asList so that their elements print instead of the
		// array's identity string.
		return "CacheMSG(" + cacheId + ", " + opcode + ", " + (data instanceof Object[] ? Arrays.asList((Object[])data) : data) + ")";
	}

	public String getServerCoordinate() {
		return serverCoordinate;
	}

	@Override
	public void addMessageTopics(List<String> topics) {
		// With a null coordinate neither this branch nor the next adds anything.
		if (getServerCoordinate() != null) {
			topics.add(getCacheMessageTopic(cacheId, getServerCoordinate()));
		}
        // A main-coordinate message for a dedicated id goes out on two topics: for ScheduleCache,
        // cache.main.all and then cache.main.ScheduleCache. The set check here means
        // getCacheIdMessageTopic is reached only for ids it accepts.
        if (MAIN_CACHE_COORDINATE.equals(getServerCoordinate()) &&
                DEDICATED_CACHES_COORDINATES.contains(cacheId.toString())) {
            topics.add(getCacheIdMessageTopic(cacheId));
        }
	}

	@Override
	public boolean isBroadcastMessage() {
		// Overrides the base rule, so MessageTopicsUtility never adds the broadcast topic for a
		// cache message, even though it declares no category.
		return false;
	}

	/**
	 * The topic argument is not used. Because equals is called on the constants, a null cacheId
	 * returns false.
	 */
	@Override
	public boolean needPermissionCheck(String topic) {
		// only account creation and CAM cache messages require a permission check
		return CREATE_ACCOUNT.equals(cacheId) || CAM_NEWT_CACHE_ID.equals(cacheId);
	}

	/**
	 * Turns a payload into a collection. Null gives an empty list, a non-primitive array gives a
	 * fixed-size list view over it, a Collection is returned as is, and anything else becomes a
	 * one-element set. An int[] therefore becomes a singleton holding the array itself. T is not
	 * checked here.
	 */
	public static <T> Collection<T> asCollection(Object data) {
		if (data == null)
			return Collections.emptyList();
		// getComponentType is non-null only for array classes.
		Class<?> comp = data.getClass().getComponentType();
		if (comp != null && !comp.isPrimitive())
			return Arrays.asList((T[])(data));
		if (data instanceof Collection)
			return (Collection<T>)(data);
		return Collections.singleton((T)data);
	}
}
