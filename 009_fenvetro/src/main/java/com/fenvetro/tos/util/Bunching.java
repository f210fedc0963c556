/*
 * Turns grouped executions of one order into fixed-layout clearing text records and prints them to
 * a PrintWriter. Record layouts come from Properties templates chosen by clearing firm and by
 * format version. A caller normally calls writeHeader, then write once per order group, then
 * writeTrailer. Each call fills a shared name-to-value map, and format() then expands a template
 * line such as "{name.width:pattern}" from that map. Map entries are never removed, so values set
 * by earlier calls stay visible to later templates. write() first splits each fill's commission
 * across its legs and then prints a master line and its detail lines for every leg and
 * closing/opening side that has quantity.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.data.BunchingData;
import com.fenvetro.tos.data.BunchingFilter;
import com.fenvetro.tos.data.BunchingFilter.FlipMode;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.util.Timing;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Bunching {

	/**
	 * Stored in the map as "security_market". With no pattern it prints as its constant name; a
	 * string pattern such as "CBOE=C" can remap it.
	 */
	private enum SecurityMarket {
		OTHER,
		CBOE,
		NYSE,
		FUT, // futures
		NASDAQ, // is filled by MPID
		ARCA,
	}

	/**
	 * Returns the part of b's total commission charged to one leg side. bunching_price is the sum
	 * of leg prices over the sides that have quantity, and actual_legs is the count of those
	 * sides.
	 */
	private interface Leg2CommissionStrategy {
		double computeCommission(BunchingData b, int leg, double bunching_price, int actual_legs);
	}

	/**
	 * Indexed by the two constants below. On the TDW path, write() appends the chosen suffix to
	 * the account code to choose the short or long sub-account.
	 */
	private static final String[] TDW_SUFFIXES = {"H", "F"};
	private static final int TDW_SUFFIX_SHORT = 0;
	private static final int TDW_SUFFIX_LONG = 1;
	/**
	 * Used only when building TDW option symbols. Fields of a static SimpleDateFormat are shared
	 * by every instance.
	 */
	private static final SimpleDateFormat TDW_OPTION_EXPIRATION_FORMAT = new SimpleDateFormat("yyMMdd");
	/**
	 * Master strike keeps at most 9 integer and 3 fraction digits. The TDW symbol keeps 5 and 3,
	 * so a strike of 42.5 prints as "42.5".
	 */
	private static final DecimalFormat MASTER_RECORD_STRIKE_PRICE_FORMAT = createStrikePriceFormat(9, 3);
	private static final DecimalFormat TDW_STRIKE_PRICE_FORMAT_OSI = createStrikePriceFormat(5, 3);

	/**
	 * Builds a format with no grouping and a '.' separator. NaN and infinity print as empty text,
	 * and integer digits above the limit are dropped from the left.
	 */
	private static DecimalFormat createStrikePriceFormat(int indegers, int fractions) {
		DecimalFormat format = new DecimalFormat();
		format.setMaximumIntegerDigits(indegers);
		format.setMaximumFractionDigits(fractions);
		format.setDecimalSeparatorAlwaysShown(false);
		DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setNaN("");
		dfs.setInfinity("");
		format.setDecimalFormatSymbols(dfs);
		format.setGroupingUsed(false);
		return format;
	}

	/** This property contains time zone information */
	public static final String BUNCHING_TIME_ZONE_PROPERTY = "bunching.timezone";

	/** This property contains bunching header format */
	public static final String BUNCHING_HEADER_PROPERTY = "bunching.header";

	/** This property contains bunching master header format */
	public static final String BUNCHING_MASTER_PROPERTY = "bunching.master";

	/** This property contains bunching detail record format */
	public static final String BUNCHING_DETAIL_PROPERTY = "bunching.detail";

	/** This property contains bunching trailer format */
	public static final String BUNCHING_TRAILER_PROPERTY = "bunching.trailer";

	/**
	 * Only an exact match with this value switches to OSI account kinds and ".OSI" property keys.
	 * Any other string, OLD_BUNCHING_FORMAT included, gives the old behaviour.
	 */
	public static final String OSI_FORMAT = "OSI";

	public static final String OLD_BUNCHING_FORMAT = "";

	/**Translation of account kinds for appropriate representation in Penson record format */
	private static final Map<String, String> PENSON_OSI_ACCOUNT_KINDS;
	/**
	 * Maps the code from getOSISymbolIdentifier to the character written as "account_kind". A code
	 * that maps to null, like "3" in the OSI map, fails the same way as a missing code: write()
	 * throws InvalidUsageException.
	 */
	private static final Map<String, String> PENSON_OLD_ACCOUNT_KINDS;
	static {
		Map<String, String> penson_old_kinds = new HashMap<String, String>();
		penson_old_kinds.put("0", "0");
		penson_old_kinds.put("1", "1");
		penson_old_kinds.put("2", "2");
		penson_old_kinds.put("3", "3");
		penson_old_kinds.put("&", "&");
		PENSON_OLD_ACCOUNT_KINDS = Collections.unmodifiableMap(penson_old_kinds);
		Map<String, String> penson_osi_kinds = new HashMap<String, String>();
		penson_osi_kinds.put("0", "I");
		penson_osi_kinds.put("1", "C");
		penson_osi_kinds.put("2", "M");
		penson_osi_kinds.put("3", null);
		penson_osi_kinds.put("&", "&");
		PENSON_OSI_ACCOUNT_KINDS = Collections.unmodifiableMap(penson_osi_kinds);
	}


	/**
	 * Every formatted line is printed here. The instance keeps its writer and does not open or
	 * close it.
	 */
	private PrintWriter out; // current writer
	private final ClearingFirm clearing_firm;
	private String osi_format_version;
	/**
	 * Null is treated like NONE in write(). The update*FlipMode methods act only for MODE_1 and
	 * MODE_2.
	 */
	private BunchingFilter.FlipMode flipMode; // Flip mode user have selected in UI; is NULL = NONE
	private TimeZone tz; // current time zone to format date-time fields;
	/**
	 * Any template can be null when its property is missing. write() skips the master line when
	 * f_master is null.
	 */
	private String f_header;
	private String f_master;
	private String f_detail;
	private String f_trailer;
	private Map<String, String> account_kind_representation;

	/**
	 * sequence numbers detail groups and feeds the trailer's "total", and clearSequence resets it.
	 * total_records keeps counting across resets and is what getRecordCount returns.
	 */
	private int sequence; // current sequence
	private int total_records; // total number of record written

	public Bunching(Properties props, PrintWriter out, ClearingFirm clearing_firm) {
		this(props, out, clearing_firm, "");
	}

	public Bunching(Properties props, PrintWriter out, ClearingFirm clearing_firm, FlipMode flipMode) {
		this(props, out, clearing_firm,"", flipMode);
	}

	public Bunching(Properties props, PrintWriter out, ClearingFirm clearing_firm, String osi_format_version) {
		// Constructors without a version pass "" (OLD_BUNCHING_FORMAT), and those without a flip
		// mode pass NONE.
		this(props, out, clearing_firm, osi_format_version, FlipMode.NONE);
	}

	public Bunching(Properties props, PrintWriter out, ClearingFirm clearing_firm, String osi_format_version, FlipMode flipMode) {
		// osi_format_version and clearing_firm must be set before the getProperty calls below,
		// because getProperty reads both to build each key.
		this.out = out;
		this.clearing_firm = clearing_firm;
		this.osi_format_version = osi_format_version;
		this.flipMode = flipMode;
		// TimeZone.getTimeZone gives GMT for an unknown ID. It throws if the property is missing,
		// because the lookup then yields null.
		tz = TimeZone.getTimeZone(getProperty(props, BUNCHING_TIME_ZONE_PROPERTY));
		f_header = getProperty(props, BUNCHING_HEADER_PROPERTY);
		f_master = getProperty(props, BUNCHING_MASTER_PROPERTY);
		f_detail = getProperty(props, BUNCHING_DETAIL_PROPERTY);
		f_trailer = getProperty(props, BUNCHING_TRAILER_PROPERTY);
		account_kind_representation = osi_format_version.equals(Bunching.OSI_FORMAT) ? PENSON_OSI_ACCOUNT_KINDS : PENSON_OLD_ACCOUNT_KINDS;
	}

	/**
	 * Builds the key "<key>.<firm name>" and adds ".OSI" only in OSI mode. For example, the header
	 * key for TDW in OSI mode is "bunching.header.TDW.OSI".
	 */
	private String getProperty(Properties props, String key) {
		String osi_vers_app = "";
		if (osi_format_version.equals(Bunching.OSI_FORMAT)) {
			osi_vers_app = "." + osi_format_version;
		}
		return props.getProperty(key + "." + clearing_firm.name() + osi_vers_app);
	}

	public static class FormatException extends Exception {
		private static final long serialVersionUID = -6359450052547154176L;

		public FormatException(String s) {
			super(s);
		}
	}

	/**
	 * report_date stays in the map, so the master and detail templates can use it after this call.
	 */
	public void writeHeader(long date) throws FormatException {
		map.put("report_date", new Date(date));
		format(f_header);
	}

	/**
	 * Prints the count of detail groups since the last clearSequence, not the lifetime
	 * total_records.
	 */
	public void writeTrailer() throws FormatException {
		map.put("total", sequence);
		format(f_trailer);
	}

	public int getRecordCount() {
		return total_records;
	}

	public void clearSequence() {
		this.sequence = 0;
	}

	/**
	 * data must be non-empty and hold one order only. The first element supplies the order id,
	 * account, exchange, trade date, account kind and leg layout for every line. is_canada and
	 * is_option together decide which legs get detail lines.
	 */
	public void write(List<BunchingData> data, boolean is_canada, boolean is_option) throws FormatException {
		BunchingData first = data.get(0);
		long order_id = first.getOrderId();
		AccountKind account_kind = first.getAccountKind();
		String account_code = getAccountCode(first);
		Exchange exchange = first.getExchange();
		int sz = data.size();
		// Rejects mixed groups before anything is printed, so a bad list writes no partial
		// records. The account check treats two null codes as equal.
		for (int i = 0; i < sz; i++) {
			BunchingData b = data.get(i);
			if (b.getOrderId() != order_id)
				throw new IllegalArgumentException("Different order_ids in bunching.write");
			String bac = getAccountCode(b);
			if (bac == null && account_code != null || bac != null && !bac.equals(account_code))
				throw new IllegalArgumentException("Different account_codes in bunching.write");
			if (b.getExchange() != exchange)
				throw new IllegalArgumentException("Different exchanges in bunching.write");
		}
		map.put("account", account_code);
		map.put("exchange", exchange == null ? "UNKNOWN" : exchange.getId());
		map.put("trade_date", new Date(first.getTime()));
		int leg_cnt = first.getLegsCount();
		// Computed once for the whole group and indexed [fill][leg*2 + side], where side 0 is
		// closing and side 1 is opening.
		double[][] commissions = computeCommissionsRedistribution(data);
		for (int i = 0; i < leg_cnt; i++)
		for (int closing_opening = 0; closing_opening < 2; closing_opening++) { // closing_opening = 0 - closing leg; closing_opening = 1 -- opening leg
			boolean opening = closing_opening == 1;
			double total_shares = 0;
			// A leg filtered out here still gets its master line but no detail lines, and it does
			// not advance sequence or total_records.
			final boolean process_record = canProcessRecord(first.getLeg(i), is_canada, is_option);
			for (int j = 0; j < sz; j++) {
				BunchingData b = data.get(j);
				total_shares += b.getQuantity(i, opening);
			}
			// Net zero across fills means the leg side was not traded, so it gets no master line
			// and no sequence number.
			if (total_shares == 0)
				continue;
			if (process_record) {
				sequence++;
				total_records++;
			}
			// total_sign turns each fill's quantity into a positive share count. For example,
			// fills of -100 and -50 give a total of -150 and a sign of -1, so the details print
			// 100 (leaves 50) and then 50 (leaves 0).
			int total_sign = total_shares >= 0 ? 1 : -1;
			double total_abs = Math.abs(total_shares);
			Instrument instrument = first.getLeg(i).getInstrument();
			map.put("sequence", sequence);
			map.put("side", getDetailedSide(instrument, total_shares, opening)); // NOT TransactionCode + direction
			// Futures map to "&", cash accounts to "1" and all others to "2". The chosen map then
			// turns that code into the written character or null.
			String account_kind_str = getOSISymbolIdentifier(account_kind, instrument);
			account_kind_str = account_kind_representation.get(account_kind_str);
			if (account_kind_str == null)
				throw new InvalidUsageException("Can't determinate account symbol for account_kind = " + account_kind + " instrument = " + instrument);
			map.put("account_kind", account_kind_str);
			map.put("symbol", instrument.getPensonClearingSymbol());
			map.put("symbol-osi", getClearingSymbolOSI(instrument));
			map.put("flip_account", getFlipAccount(instrument));
			SecurityMarket securityMarket = getSecurityMarket(first, instrument, exchange);
			map.put("security_market", securityMarket);
			map.put("capacity", 1);
			map.put("TB", getTB(instrument.getType()));
			map.put("total_shares", total_abs); // MUST BE POSITIVE
			map.put("master_str", "Order#" + order_id);

			map.put("call_put", getCallPut(instrument));
			map.put("strike_price", MASTER_RECORD_STRIKE_PRICE_FORMAT.format(instrument.getStrike()));
			map.put("contract_date", getMasterRecordContractDate(instrument));
			
			map.put("TransactionNumber", Long.toString(order_id));
			map.put("direction", instrument.getType() != InstrumentType.OPTION ? "" : opening ? "O" : "C");
			map.put("destination_code", ""); // UNDEFINED
			
			// Runs after the defaults above are in the map, so the flip values overwrite them for
			// this master line and its details.
			updateMasterFlipMode(first, total_shares, opening);
			
			// Firms other than TDW print one master line per leg side here.
			if (f_master != null && clearing_firm != ClearingFirm.TDW)
				format(f_master);
			// TDW prints the master here only for non-equity legs, under the long suffix. Equity
			// masters are printed in the detail loop, once each time the short/long sub-account
			// changes.
			if (f_master != null && clearing_firm == ClearingFirm.TDW) { // Cancelling account multi-line decomposition for Canada
				map.put("account", account_code + TDW_SUFFIXES[TDW_SUFFIX_LONG]);
				if (!first.getLeg(i).getInstrument().getType().isEquity()) {
					format(f_master);
				}
			}
			if (!process_record)
				continue;
			// -1 matches neither suffix index, so the first equity detail always triggers a master
			// line.
			int last_account_direction = -1; // undefined value
			for (int j = 0; j < sz; j++) {
				BunchingData b = data.get(j);
				ExecutionLeg leg = b.getLeg(i);
				if (!canProcessRecord(leg, is_canada, is_option))
					continue;
				// The multiply by total_sign makes shares positive for fills in the net direction.
				// A fill in the opposite direction would come out negative.
				double shares = total_sign * (b.getQuantity(i, opening));
				if (shares == 0)
					continue;
				double comission = commissions[j][i * 2 + closing_opening];
				// This suffix handling runs only when no flip is active. With a flip, the account
				// set by updateMasterFlipMode stays in place.
				if (clearing_firm == ClearingFirm.TDW && (flipMode == null || flipMode == FlipMode.NONE)) { //----TDW hack --------------------
					int account_direction = TDW_SUFFIX_LONG;
					if (leg.getInstrument().getType().isEquity())
						account_direction = b.isShortAccount(i, opening) ? TDW_SUFFIX_SHORT : TDW_SUFFIX_LONG;
					map.put("account", account_code + TDW_SUFFIXES[account_direction]);
					if (leg.getInstrument().getType().isEquity() && last_account_direction != account_direction && f_master != null) {
						format(f_master);
					}
					last_account_direction = account_direction;
				}
				map.put("price", b.getLeg(i).getPrice());
				map.put("shares", shares);
				// leaves counts down from the absolute total, so it reaches 0 after the last
				// detail when all fills share one sign.
				total_abs -= shares;
				map.put("leaves", total_abs);
				map.put("trade_time", new Date(b.getTime()));
				map.put("commission", comission);
				map.put("detail_str", b.getLeg(i).getInstrument() + " " + b.getExecutionCode());
				map.put("detail_str_osi", b.getExecutionCode());
				// Futures always route as "FUT". Contra broker is filled only for
				// SecurityMarket.OTHER, while ExecutionBroker always carries the MPID.
				String routing_str = b.getLeg(i).getInstrument().getType() == InstrumentType.FUTURE ? "FUT" : b.getRouting().getId();
				map.put("routing", routing_str);
				String contra_broker_str = securityMarket != SecurityMarket.OTHER ? "" : Routing.getMPID(b.getBroker());
				map.put("contra_broker", contra_broker_str);
				map.put("ExecutionBroker", Routing.getMPID(b.getBroker())); // MPID - Market Participant Id
				
				// Must run after the normal detail fields are set, since it overwrites
				// contra_broker, ExecutionBroker and commission.
				updateDetailFlipMode(first);
				
				format(f_detail);
			}
		}
	}
	
	/**
	 * Flipped order should be set to the specific values depending on the flip mode user have selected in UI 
	 */
	private void updateMasterFlipMode(BunchingData data, double totalShares, boolean opening){
		// MODE_1 applies only to Canadian account kinds, while MODE_2 applies to all. The MODE_2
		// side comes from the negated total, so a net buy prints as "S".
		if (flipMode == FlipMode.MODE_1 && data.getAccountKind().isCanadian()) {
			map.put("account", "91OQ1008");
			map.put("security_market", SecurityMarket.ARCA);
			map.put("capacity", "D");
		} else if (flipMode == FlipMode.MODE_2) {
			map.put("account", "91OQ1008");
			map.put("security_market", SecurityMarket.NYSE);
			map.put("capacity", "D");
			map.put("destination_code", "C");
			map.put("side", getSide(totalShares * -1, opening)); // side should be depending on order side and open/close flag
		}
	}
	
	private void updateDetailFlipMode(BunchingData data){
		if (flipMode == FlipMode.MODE_1 && data.getAccountKind().isCanadian()) {
			map.put("contra_broker", "");
			map.put("ExecutionBroker", "ARCA");
			map.put("commission", "");
		} else if (flipMode == FlipMode.MODE_2) {
			map.put("contra_broker", "");
			map.put("ExecutionBroker", "5005");
			map.put("commission", "");
		}
	}
	
	/**
	 * An option type with no call/put mapping gives an empty field instead of a character.
	 */
	private String getCallPut(Instrument instrument) {
		CallPut callPut = instrument.getOptionType().getCallPut();
		if (callPut == null) {
			return "";
		} else {
			return String.valueOf(callPut.getCharCode());
		}
	}

	// Contract Date(10 digits) - MM / DD / YYYY, if instr type = OPTION
	private String getMasterRecordContractDate(Instrument instrument) {
		// Reads the first 8 characters as year (0-3), month (4-5) and day (6-7) and reorders them
		// to MM/DD/YYYY. Null or shorter values give an empty field.
		String mmy = instrument.getMMY();
		if (mmy == null) {
			return "";
		} else {
			if (mmy.length() < 8) {
				return "";
			}
	        String yearStr = mmy.substring(0, 4);
	        String monthStr = mmy.substring(4, 6);
	        String dayStr = mmy.substring(6, 8);
	        return monthStr + "/" + dayStr + "/" + yearStr;
		}
	}

	/**
	 * Only PENSON equities tell short sells from covers: a positive closing total is "BC" and a
	 * negative opening total is "SS". Every other case uses the plain B/S from getSide.
	 */
	private String getDetailedSide(Instrument instrument, double total_shares, boolean opening) {
		// B = BUY, S = SELL, SS = SHORT SELL , BC = BUY TO COVER
		if (clearing_firm == ClearingFirm.PENSON && instrument.getType().isEquity()) {
			if (total_shares > 0 && !opening)
				return "BC";
			if (total_shares > 0 && opening)
				return "B";
			if (total_shares < 0 && !opening)
				return "S";
			if (total_shares < 0 && opening)
				return "SS";
			return null; // zero
		} else {
			return getSide(total_shares, opening);
		}
	}

	/**
	 * The result depends only on the sign of the total. A total of 0 gives "S", but write() never
	 * passes 0 because it skips zero totals.
	 */
	private String getSide(double total_shares, boolean opening) {
		return total_shares > 0 ? "B" : "S";
	}

	private String getOSISymbolIdentifier(AccountKind account_kind, Instrument instrument) {
		// 1 - Cash, 2 - Margin, 3 - alone in 4 digit clearing, 4 - & in master, 5 - Closed end funds, 0 - OSI format
		return instrument.getType() == InstrumentType.FUTURE ? "&" : account_kind.isCash() ? "1" : "2";
	}

	/** To be pasted in Field 30. */
	private String getClearingSymbolOSI(Instrument instrument) {
		// Every firm other than PENSON gets the TDW symbol layout.
		if (clearing_firm == ClearingFirm.PENSON)
			return getPensonClearingSymbolOSI(instrument);
		return getTDWClearingSymbolOSI(instrument);
	}

	/**
	 * Non-options reuse the plain clearing symbol. Options are built as root, then the yyMMdd
	 * expiry, then the call/put character, then the strike.
	 */
	private String getTDWClearingSymbolOSI(final Instrument instrument) {
		if (!instrument.isOption()) {
			return instrument.getPensonClearingSymbol();
		}
		final StringBuilder sb = new StringBuilder();
		//---- Option root (up to 6 characters)
		sb.append(instrument.getOptionRoot());
		// A root longer than 6 characters throws before any expiry or strike is added.
		if (sb.length() > 6) {
			throw new IllegalArgumentException("Can't crteate TDW clearing symbol for " + instrument);
		}
		//---- Expiration Date (6 digit YYMMDD)
		final Timing.Day expiration = Instrument.expirationDay(instrument.getRealExpiration());
		// The expiry day is turned into a Date so it can be printed with the shared yyMMdd
		// pattern. The month is lowered by one because Date months start at 0.
		final Date expDate = new Date(expiration.yearNumber(), expiration.monthNumber() - 1, expiration.dayNumber());
		final String expitationStr = TDW_OPTION_EXPIRATION_FORMAT.format(expDate);
		sb.append(expitationStr);
		//---- CALL/PUT switch
		if (instrument.getOptionType() == OptionType.UNDEFINED) {
			throw new IllegalArgumentException("Can't crteate TDW Call/Put for " + instrument);
		}
		sb.append(instrument.getOptionType().getCallPut().getCharCode());
		//---- Strike Price (5 digit)
		final double strike = instrument.getStrike();
		// Whole strikes print without a decimal point because the separator is not forced.
		final String strikeStr = TDW_STRIKE_PRICE_FORMAT_OSI.format(strike);
		sb.append(strikeStr);
		return sb.toString();
	}

	/**
	 * Public and static, so it works without a Bunching instance: the option root for options and
	 * the plain symbol otherwise.
	 */
	public static String getPensonClearingSymbolOSI(Instrument instrument) {
		if (instrument.isOption())
			return instrument.getOptionRoot();
		return instrument.getSymbol();
	}

	/**
	 * Computes commission redistribution among leg contained in bunching data.
	 * If standard commission split algorithm does not allow possible of commission distribution (when some record can have commission less than total price), redistribution becomes more weighted.
	 */
	private double[][] computeCommissionsRedistribution(List<BunchingData> data) {
		// Tries even splitting first and falls back to price-weighted splitting. The last strategy
		// in the chain is returned even if its split fails the check.
		Leg2CommissionStrategy[] l2c_strategies_chain = new Leg2CommissionStrategy[] {
			new UniformlyL2CStrategy(),
			new WeightedL2CStrategy(),
		};
		int n = l2c_strategies_chain.length;
		for (int i = 0; i < n; i++) {
			final Leg2CommissionStrategy l2cStrategy = l2c_strategies_chain[i];
			double[][] commissions = computeCommissionsRedistribution(data, l2cStrategy);
			if (isRedistributionValid(data, commissions) || i == n - 1) {
				return commissions;
			}
		}
		return null;
	}
	
	private boolean isRedistributionValid(List<BunchingData> data, double[][] commissions) {
		return isRedistributionValid(data, commissions, 0.00001);
	}
	
	/**
	 * A split is valid only if every leg's absolute notional (price times leg quantity) is greater
	 * than its closing plus opening commission plus eps. Any leg at or below that amount rejects
	 * the whole split.
	 */
	private boolean isRedistributionValid(List<BunchingData> data, double[][] commissions, double eps) {
		int data_size = data.size();
		for (int i = 0; i < data_size; i++) {
			BunchingData b = data.get(i);
			int legs_count = b.getLegsCount();
			for (int j = 0; j < legs_count; j++) {
				if (Math.abs(b.getLeg(j).getPrice() * b.getLeg(j).getQuantity()) <=
					commissions[i][j * 2] + commissions[i][j * 2 + 1] + eps) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Splits evenly, so a commission of 10 over three sides gives 3.333 before rounding.
	 */
	private static class UniformlyL2CStrategy implements Leg2CommissionStrategy {
		@Override
		public double computeCommission(BunchingData b, int leg, double bunching_price, int actual_legs) {
			return b.getCommission() / actual_legs;
		}
	}
	
	/**
	 * Splits in proportion to leg price. With sides priced 1 and 2 (bunching_price 3), a
	 * commission of 10 gives 3.333 for the first side.
	 */
	private static class WeightedL2CStrategy implements Leg2CommissionStrategy {
		@Override
		public double computeCommission(BunchingData b, int leg, double bunching_price, int actual_legs) {
			return b.getCommission() * b.getLeg(leg).getPrice() / bunching_price;
		}
	}
	
	/**
	 * Each fill's commission is spread over its sides that have quantity, in leg order, closing
	 * before opening. Sides with no quantity keep 0.
	 */
	private double[][] computeCommissionsRedistribution(List<BunchingData> data, Leg2CommissionStrategy l2cStrategy) {
		int data_size = data.size();
		if (data_size == 0) {
			return new double[0][];
		}
		int legs_count = data.get(0).getLegsCount();
		double[][] commissions = new double[data_size][legs_count * 2];
		for (int j = 0; j < data_size; j++) {
			BunchingData b = data.get(j);
			double remaining_commission = b.getCommission();
			double bunching_price = computePrice(b);
			int bunching_actual_legs = computeActualLegs(b);
			int remaind_legs = bunching_actual_legs;
			for (int i = 0; i < legs_count; i++)
				for (int closing_opening = 0; closing_opening < 2; closing_opening++) { // closing_opening = 0 - closing leg; closing_opening = 1 -- opening leg
					boolean opening = closing_opening == 1;
					// Skipped sides do not use up remaind_legs, so the last traded side is the one
					// that takes the remainder.
					if (b.getQuantity(i, opening) == 0)
						continue;
					double commission = l2cStrategy.computeCommission(b, i, bunching_price, bunching_actual_legs);
					// Every side except the last is rounded to cents, and the last takes what is
					// left so the parts add up exactly. For example, 10 over three even sides
					// gives 3.33, 3.33 and 3.34.
					if (--remaind_legs > 0) {
						commission = Math.round(commission * 100) / 100.0d; //---- Rounding to cut off zeros in case we will not be able to divide commissions eavenly
					} else {
						commission = remaining_commission; //---- Last legs get last free commission
					}
					remaining_commission -= commission;
					commissions[j][i * 2 + closing_opening] = commission;
				}
		}
		return commissions;
	}

	/**
	 * A leg traded on both sides adds its price twice, which matches the two shares
	 * computeActualLegs counts for it.
	 */
	private double computePrice(BunchingData bunchingData) {
		int legs_count = bunchingData.getLegsCount();
		double price = 0.0d;
		for (int i = 0; i < legs_count; i++) { //---- Skip unused legs
			if (bunchingData.getQuantity(i, false) != 0)
				price += bunchingData.getLeg(i).getPrice();
			if (bunchingData.getQuantity(i, true) != 0)
				price += bunchingData.getLeg(i).getPrice();
		}
		return price;
	}

	private int computeActualLegs(BunchingData bunchingData) {
		int legs_count = bunchingData.getLegsCount();
		int actualLegs = 0;
		for (int i = 0; i < legs_count; i++) { //---- Skip unused legs
			if (bunchingData.getQuantity(i, false) != 0)
				actualLegs++;
			if (bunchingData.getQuantity(i, true) != 0)
				actualLegs++;
		}
		return actualLegs;
	}

	/**
	 * Outside Canada every leg qualifies. For Canada only legs whose option flag equals is_option
	 * qualify, so option and non-option legs go to separate runs.
	 */
	private boolean canProcessRecord(ExecutionLeg leg, boolean is_canada, boolean is_option) {
		return !is_canada || is_option == leg.getInstrument().isOption();
	}

	private String getAccountCode(BunchingData b) {
		return b.getAccountKey().getAccountCode();
	}

	/**
	 * Non-Canadian firms get an empty field. Canadian firms get one of two fixed accounts
	 * depending on whether the instrument is an option.
	 */
	private String getFlipAccount(Instrument instrument) {
		if (!clearing_firm.isCanadian())
			return "";
		return instrument.isOption() ? "8814964" : "1BZ999D";
	}

	/**
	 * Checked in order: options, then futures, then short underlying symbols, then the TDW firm.
	 * Only what is left is OTHER, the one case where write() fills contra_broker.
	 */
	private SecurityMarket getSecurityMarket(BunchingData b, Instrument instrument, Exchange exchange) {
		if (instrument.getType() == InstrumentType.OPTION) {
			return SecurityMarket.CBOE;
		}
		if (instrument.getType() == InstrumentType.FUTURE) {
			return SecurityMarket.FUT;
		}
		if (instrument.getUnderlyingSymbol().length() <= 3) {
			// The idea that NYSE is assumed by default is to check contra leg for FILL/OUT.
			// and FILL is only for NYSE and AMEX
			return SecurityMarket.NYSE;
		}
		if (clearing_firm == ClearingFirm.TDW) {
			return SecurityMarket.NASDAQ;
		}
		return SecurityMarket.OTHER;
	}

	/**
	 * Canadian firms always get "A". Otherwise funds get "N" and everything else gets "T".
	 */
	private String getTB(InstrumentType instrument_type) {
		if (clearing_firm != null && clearing_firm.isCanadian())
			return "A";
		return instrument_type == InstrumentType.FUND ? "N" : "T";
	}

	//
	// Formatting primitives
	//

	private HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * Reused as the line buffer and emptied after each printed line, so format() must not be
	 * re-entered.
	 */
	private StringBuilder sb = new StringBuilder();

	/**
	 * Copies literal text and replaces each "{name[.width][:pattern]}" with the value from map.
	 * For example, "{sequence.5:00000}" with sequence 7 gives "00007". A name that is absent or
	 * mapped to null throws FormatException, and each call prints exactly one line.
	 */
	private void format(String fmt) throws FormatException {
		int sz = fmt.length();
		int i = 0;
		char ch = 0 < sz ? fmt.charAt(i) : 0;
		while (i < sz) {
			if (ch != '{') {
				sb.append(ch);
				ch = ++i < sz ? fmt.charAt(i) : 0;
				continue;
			}
			int start_name = i + 1;
			// A name ends at '.', ':' or '}', so a width must come before a pattern. A pattern may
			// contain '.' freely.
			do ch = ++i < sz ? fmt.charAt(i) : 0; while (i < sz && ch != ':' && ch != '}' && ch != '.');
			String s_name = fmt.substring(start_name, i);
			Object value = map.get(s_name);
			if (value == null)
				throw new FormatException("Invalid name " + s_name);
			int max_width = Integer.MAX_VALUE;
			if (ch == '.') {
				int start = i + 1;
				do ch = ++i < sz ? fmt.charAt(i) : 0; while (i < sz && ch != ':' && ch != '}');
				String s = fmt.substring(start, i);
				try {
					max_width = Integer.parseInt(s);
				} catch (NumberFormatException ex) {
					throw new FormatException("Invalid width " + s);
				}
				// Width must be a positive integer. Values that are not numbers or are not
				// positive both give FormatException.
				if (max_width <= 0)
					throw new FormatException("Invalid width " + s);
			}
			String format = null;
			if (ch == ':') {
				int start = i + 1;
				do ch = ++i < sz ? fmt.charAt(i) : 0; while (i < sz && ch != '}');
				format = fmt.substring(start, i);
			}
			// Also catches templates that end inside a placeholder, because ch becomes 0 at the
			// end of the string.
			if (ch != '}')
				throw new FormatException("'}' is missing");
			ch = ++i < sz ? fmt.charAt(i) : 0;
			appendFormattedValue(value, max_width, format);
		}
		// Written only after the whole template has parsed. A failure part way leaves the partial
		// text in sb, and the next format call will then print it as its line prefix.
		out.println(sb);
		sb.setLength(0);
	}

	/**
	 * The type of the value picks how the pattern is read: a SimpleDateFormat pattern in the
	 * instance time zone for dates, a DecimalFormat pattern for numbers, "yes/no" for booleans and
	 * value mappings for anything else. Without a pattern, toString is used.
	 */
	private void appendFormattedValue(Object value, int max_width, String format) throws FormatException {
		if (format == null) {
			appendValue(value, max_width);
			return;
		}
		try {
			if (value instanceof Date) {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setTimeZone(tz);
				appendValue(sdf.format(value), max_width);
			} else if (value instanceof Number) {
				DecimalFormat df = new DecimalFormat(format);
				// Fixed symbols keep number output the same whatever the default locale: '.' as
				// decimal, a space for grouping and an empty NaN.
				df.setDecimalFormatSymbols(DF_SYMBOLS);
				appendValue(df.format(value), max_width);
			} else if (value instanceof Boolean) {
				appendFormattedBoolean((Boolean)value, max_width, format);
			} else {
				appendFormattedString(value.toString(), max_width, format);
			}
		} catch (IllegalArgumentException ex) {
			throw new FormatException(ex.getMessage() + ": format " + format + " is invalid");
		}
	}

	private static final DecimalFormatSymbols DF_SYMBOLS = new DecimalFormatSymbols();
	static {
		DF_SYMBOLS.setCurrencySymbol("$");
		DF_SYMBOLS.setDecimalSeparator('.');
		DF_SYMBOLS.setGroupingSeparator(' ');
		DF_SYMBOLS.setNaN("");
		DF_SYMBOLS.setMinusSign('-');
		DF_SYMBOLS.setZeroDigit('0');
	}

	/**
	 * Text before the first '/' prints for true and the rest prints for false. A pattern with no
	 * '/' throws FormatException.
	 */
	private void appendFormattedBoolean(boolean b, int max_width, String format) throws FormatException {
		int i = format.indexOf('/');
		if (i < 0)
			throw new FormatException("Invalid boolean format " + format);
		appendValue(b ? format.substring(0, i) : format.substring(i + 1), max_width);
	}

	/**
	 * Tokens split on '/' are tried in order. "key=text" prints text when the value equals key,
	 * and the first token without '=' is a default that stops the search. For example, "B=1/S=2/0"
	 * prints "2" for "S" and "0" for "X". With no match and no default, the value itself prints.
	 */
	private void appendFormattedString(String s, int max_width, String format) {
		StringTokenizer st = new StringTokenizer(format, "/");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			int i = tok.indexOf('=');
			if (i < 0) {
				appendValue(tok, max_width);
				return;
			}
			if (s.equals(tok.substring(0, i))) {
				appendValue(tok.substring(i + 1), max_width);
				return;
			}
		}
		appendValue(s, max_width);
	}

	/**
	 * Values longer than max_width are cut on the right and never padded. With the default width
	 * of Integer.MAX_VALUE nothing is cut.
	 */
	private void appendValue(Object value, int max_width) {
		String s = value.toString();
		if (s.length() <= max_width)
			sb.append(s);
		else
			sb.append(s.substring(0, max_width));
	}
}
