/*
 * Holds one strike's put and call market data (bids, asks, sizes, volumes, last prices, open
 * interest, symbols, theoretical values) and converts it to and from a compact versioned binary
 * form. write and read must use the same version and matching DeltaCompressionState objects. Bids,
 * asks, strike and symbol codes pass through per-field delta state, while the other numbers go
 * straight to the stream as compact decimal ints or compact longs. Each higher version appends one
 * more block of fields, so read stops exactly where write stopped and builds the object through
 * the shorter constructors, which fill unread fields with 0 or NaN. On read, the coerced strike is
 * computed from the strike rather than read, and symbols from versions before 4 are rewritten to
 * two-digit notation.
 */
package com.fenvetro.tos.snapshot;

import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.util.Decimal;
import com.fenvetro.tos.qdext.ThinkorswimCodecHolder;
import com.fenvetro.tos.util.InstrumentUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;

/**
 * The serialVersionUID below governs standard Java serialization only. The write/read pair defines
 * a separate stream layout that does not depend on it.
 */
public class OptionPairData implements Serializable {

	private static final long serialVersionUID = -937782378181660817L;

	/**
	 * Each version writes every field of the version before it plus one more block: 1 adds sizes
	 * and theo price, delta and gamma; 2 adds theo dividend and interest; 3 adds the raw dividend
	 * and interest. Version 4 writes the same fields as 3 and differs only in how read treats
	 * symbols.
	 */
	public static final int VERSION0 = 0;
	public static final int VERSION1 = 1;
	public static final int VERSION2 = 2;
	public static final int VERSION3 = 3;
	public static final int VERSION4 = 4;

	private final double putBid;
	private final double putAsk;
	private final double putVolume;
	private final double callBid;
	private final double callAsk;
	private final double callVolume;
	private final double strike;
	/**
	 * Never written to the stream; read recomputes it from the strike and the caller's
	 * multipliers, so changing those inputs changes it on the next read.
	 */
	private final double coercedStrike;
	private final boolean isEuropeanOption;
	private String callSymbol;
	private String putSymbol;
	private double putLast;
	private double callLast;
	private double putOpenInterest;
	private double callOpenInterest;
	private final long putBidSize;
	private final long putAskSize;
	private final long callBidSize;
	private final long callAskSize;
	private final double callTheoPrice;
	private final double callTheoDelta;
	private final double callTheoGamma;
	private final double putTheoPrice;
	private final double putTheoDelta;
	private final double putTheoGamma;
	private final double callTheoDividend;
	private final double callTheoInterest;
	private final double putTheoDividend;
	private final double putTheoInterest;
	private final double callTheoDividendRaw;
	private final double callTheoInterestRaw;
	private final double putTheoDividendRaw;
	private final double putTheoInterestRaw;

	/**
	 * Shape used for VERSION0 reads: all four bid/ask sizes become 0L and all theo fields become
	 * NaN.
	 */
	public OptionPairData(double putBid, double putAsk, double putVolume, double putLast, double callBid, double callAsk,
						  double callVolume, double callLast, double strike, double coercedStrike, boolean isEuropeanOption,
						  String callSymbol, String putSymbol, double putOpenInterest, double callOpenInterest)
	{
		this(putBid, putAsk, 0L, 0L, putVolume, putLast, callBid, callAsk, 0L, 0L, callVolume, callLast, strike, coercedStrike, isEuropeanOption, callSymbol,
			putSymbol, putOpenInterest, callOpenInterest,
			Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}

	/**
	 * Shape used for VERSION1 reads: theo dividend/interest and their raw forms become NaN.
	 */
	public OptionPairData(double putBid, double putAsk, long putBidSize, long putAskSize, double putVolume, double putLast,
				 double callBid, double callAsk, long callBidSize, long callAskSize, double callVolume, double callLast,
				 double strike, double coercedStrike, boolean isEuropeanOption, String callSymbol, String putSymbol, double putOpenInterest,
				 double callOpenInterest, double putTheoPrice, double putTheoDelta, double putTheoGamma, double callTheoPrice,
				 double callTheoDelta, double callTheoGamma)
	{
		this(putBid, putAsk, putBidSize, putAskSize, putVolume, putLast,
			callBid, callAsk, callBidSize, callAskSize, callVolume, callLast,
			strike, coercedStrike, isEuropeanOption, callSymbol, putSymbol,
			putOpenInterest, callOpenInterest,
			putTheoPrice, putTheoDelta, putTheoGamma,
			callTheoPrice, callTheoDelta, callTheoGamma,
			Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}

	/**
	 * Shape used for VERSION2 reads: only the four raw theo values become NaN.
	 */
	public OptionPairData(double putBid, double putAsk, long putBidSize, long putAskSize, double putVolume, double putLast,
						  double callBid, double callAsk, long callBidSize, long callAskSize, double callVolume, double callLast,
						  double strike, double coercedStrike, boolean isEuropeanOption, String callSymbol, String putSymbol,
						  double putOpenInterest, double callOpenInterest, double putTheoPrice, double putTheoDelta, double putTheoGamma,
						  double callTheoPrice, double callTheoDelta, double callTheoGamma,
						  double putTheoDividend, double putTheoInterest,
						  double callTheoDividend, double callTheoInterest)
	{
		this(putBid, putAsk, putBidSize, putAskSize, putVolume, putLast,
			callBid, callAsk, callBidSize, callAskSize, callVolume, callLast,
			strike, coercedStrike, isEuropeanOption, callSymbol, putSymbol,
			putOpenInterest, callOpenInterest,
			putTheoPrice, putTheoDelta, putTheoGamma,
			callTheoPrice, callTheoDelta, callTheoGamma,
			putTheoDividend, putTheoInterest,
			callTheoDividend, callTheoInterest,
			Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}

	/**
	 * Every other constructor delegates here, so the volume check below applies to every object
	 * built by read as well.
	 */
	public OptionPairData(double putBid, double putAsk, long putBidSize, long putAskSize, double putVolume, double putLast,
		double callBid, double callAsk, long callBidSize, long callAskSize, double callVolume, double callLast,
		double strike, double coercedStrike, boolean isEuropeanOption, String callSymbol, String putSymbol,
		double putOpenInterest, double callOpenInterest,
		double putTheoPrice, double putTheoDelta, double putTheoGamma,
		double callTheoPrice, double callTheoDelta, double callTheoGamma,
		double putTheoDividend, double putTheoInterest,
		double callTheoDividend, double callTheoInterest,
		double putTheoDividendRaw, double putTheoInterestRaw,
		double callTheoDividendRaw, double callTheoInterestRaw)
	{
		// A negative put or call volume throws IllegalArgumentException. A NaN volume passes,
		// because comparisons with NaN are false.
		if (putVolume < 0 || callVolume < 0) // bad data
			throw new IllegalArgumentException();

        this.callSymbol = callSymbol;
        this.putSymbol = putSymbol;

		this.putBid = putBid;
		this.putLast = putLast;
		this.putAsk = putAsk;
		this.putBidSize = putBidSize;
		this.putAskSize = putAskSize;
		this.putVolume = putVolume;
		this.putOpenInterest = putOpenInterest;

		this.callLast = callLast;
		this.callBid = callBid;
		this.callAsk = callAsk;
		this.callBidSize = callBidSize;
		this.callAskSize = callAskSize;
		this.callVolume = callVolume;
		this.callOpenInterest = callOpenInterest;

		this.strike = strike;
		this.coercedStrike = coercedStrike;

		this.isEuropeanOption = isEuropeanOption;


		this.putTheoPrice = putTheoPrice;
		this.putTheoDelta = putTheoDelta;
		this.putTheoGamma = putTheoGamma;

		this.callTheoPrice = callTheoPrice;
		this.callTheoDelta = callTheoDelta;
		this.callTheoGamma = callTheoGamma;

		this.putTheoDividend = putTheoDividend;
		this.putTheoInterest = putTheoInterest;
		this.callTheoDividend = callTheoDividend;
		this.callTheoInterest = callTheoInterest;

		this.putTheoDividendRaw = putTheoDividendRaw;
		this.putTheoInterestRaw = putTheoInterestRaw;
		this.callTheoDividendRaw = callTheoDividendRaw;
		this.callTheoInterestRaw = callTheoInterestRaw;
	}

	public String getCallSymbol() {
		return callSymbol;
	}

	public String getPutSymbol() {
		return putSymbol;
	}

	public double getCoercedStrike() {
		return coercedStrike;
	}

	public double getPutLast() {
		return putLast;
	}

	public double getCallLast() {
		return callLast;
	}

	public double getStrike() {
		return strike;
	}

	public boolean isEuropeanOption() {
		return isEuropeanOption;
	}

	public double getCallBid() {
		return callBid;
	}

	public double getCallAsk() {
		return callAsk;
	}

	public long getCallBidSize() {
		return callBidSize;
	}

	public long getCallAskSize() {
		return callAskSize;
	}

	public double getCallVolume() {
		return callVolume;
	}

	public double getPutBid() {
		return putBid;
	}

	public double getPutAsk() {
		return putAsk;
	}

	public long getPutBidSize() {
		return putBidSize;
	}

	public long getPutAskSize() {
		return putAskSize;
	}

	public double getPutVolume() {
		return putVolume;
	}

	public double getPutOpenInterest() {
		return putOpenInterest;
	}

	public double getCallOpenInterest() {
		return callOpenInterest;
	}

	public double getCallTheoPrice() {
		return callTheoPrice;
	}

	public double getCallTheoDelta() {
		return callTheoDelta;
	}

	public double getCallTheoGamma() {
		return callTheoGamma;
	}

	public double getPutTheoPrice() {
		return putTheoPrice;
	}

	public double getPutTheoDelta() {
		return putTheoDelta;
	}

	public double getPutTheoGamma() {
		return putTheoGamma;
	}

	public double getCallTheoDividend() {
		return callTheoDividend;
	}

	public double getCallTheoInterest() {
		return callTheoInterest;
	}

	public double getPutTheoDividend() {
		return putTheoDividend;
	}

	public double getPutTheoInterest() {
		return putTheoInterest;
	}

	public double getCallTheoDividendRaw() {
		return callTheoDividendRaw;
	}

	public double getCallTheoInterestRaw() {
		return callTheoInterestRaw;
	}

	public double getPutTheoDividendRaw() {
		return putTheoDividendRaw;
	}

	public double getPutTheoInterestRaw() {
		return putTheoInterestRaw;
	}

	/**
	 * The order of fields here is the format itself; read consumes them in exactly this order, so
	 * any reordering or insertion must be mirrored there and tied to a new version. An
	 * out-of-range version throws before anything is written.
	 */
	public void write(DataOutput out, DeltaCompressionState state, int version) throws IOException {
		checkVersion(version);

		// Bid and ask both go through PUT_KEY, in that order, and read pulls them from PUT_KEY in
		// the same order; they are not written to out directly.
		state.PUT_KEY.write(putBid);
		state.PUT_KEY.write(putAsk);
		writeDouble(out, putVolume);
		writeDouble(out, putLast);
		// The symbol is sent as a codec number through PUT_OPRA, with raw text following in out
		// only when the codec yields 0.
		writeOPRA(out, state.PUT_OPRA, putSymbol);
		writeDouble(out, putOpenInterest);

		// Same layout as the put block, using the call-side state objects.
		state.CALL_KEY.write(callBid);
		state.CALL_KEY.write(callAsk);
		writeDouble(out, callVolume);
		writeDouble(out, callLast);
		writeOPRA(out, state.CALL_OPRA, callSymbol);
		writeDouble(out, callOpenInterest);

		// Only the raw strike is stored; coercedStrike is left out because read derives it.
		state.STRIKE.write(strike);
		// VERSION0 streams end here, with no sizes or theo values.
		if (version == VERSION0)
			return;

		// Sizes are written as compact longs, not through Decimal, so they keep full long values.
		writeLong(out, putBidSize);
		writeLong(out, putAskSize);
		writeLong(out, callBidSize);
		writeLong(out, callAskSize);

		writeDouble(out, putTheoPrice);
		writeDouble(out, putTheoDelta);
		writeDouble(out, putTheoGamma);

		writeDouble(out, callTheoPrice);
		writeDouble(out, callTheoDelta);
		writeDouble(out, callTheoGamma);

		// VERSION1 ends after the theo price, delta and gamma.
		if (version == VERSION1)
			return;

		writeDouble(out, putTheoDividend);
		writeDouble(out, putTheoInterest);

		writeDouble(out, callTheoDividend);
		writeDouble(out, callTheoInterest);

		// VERSION2 ends after the theo dividend and interest; VERSION3 and VERSION4 continue with
		// the raw pair.
		if (version == VERSION2)
			return;

		writeDouble(out, putTheoDividendRaw);
		writeDouble(out, putTheoInterestRaw);

		writeDouble(out, callTheoDividendRaw);
		writeDouble(out, callTheoInterestRaw);
	}

	/**
	 * Convenience form that always reads VERSION0 with underlyingDv 1.0. It takes the expiration
	 * year from today's trading day, treating day_id as an epoch day, for the two-digit symbol
	 * conversion.
	 */
	public static OptionPairData read(DataInput in, boolean isEuropeanOption, DeltaCompressionState state,
		double additionalCash, double spc, double dv) throws IOException
	{
		LocalDate expDate = LocalDate.ofEpochDay(TradingTime.today().day_id);
		return read(in, isEuropeanOption, state, additionalCash, expDate, spc, dv, 1.0, VERSION0);
	}

	/**
	 * Mirrors write field for field. additionalCash, spc, dv and underlyingDv are not in the
	 * stream; they only feed the coerced-strike calculation. isEuropeanOption likewise comes from
	 * the caller.
	 */
	public static OptionPairData read(DataInput in, boolean isEuropeanOption, DeltaCompressionState state,
		double additionalCash, LocalDate expDate, double spc, double dv, double underlyingDv, int version) throws IOException
	{
		checkVersion(version);

		// Must read in the same order as write: bid before ask, puts before calls, then strike, so
		// each delta state sees values in the sequence it was fed.
		double putBid = state.PUT_KEY.read();
		double putAsk = state.PUT_KEY.read();
		double putVolume = readDouble(in);
		double putLast = readDouble(in);
		String putOPRA = readOPRA(in, state.PUT_OPRA);
		double putOpenInterest = readDouble(in);

		double callBid = state.CALL_KEY.read();
		double callAsk = state.CALL_KEY.read();
		double callVolume = readDouble(in);
		double callLast = readDouble(in);
		String callOPRA = readOPRA(in, state.CALL_OPRA);
		double callOpenInterest = readDouble(in);

		double strike = state.STRIKE.read();
		// Derived here instead of read, so the result depends on the multipliers passed in, not on
		// what the writer held.
		double coercedStrike = InstrumentUtil.calcCoercedStrike(strike, spc, dv, underlyingDv, additionalCash);

		// Symbols stored before VERSION4 are converted using the expiration year, for example
		// expDate in 2024 passes 2024. VERSION4 symbols are returned exactly as decoded.
		if (version < VERSION4) {
			putOPRA = SymbolUtil.toTwoDigitNotationWithExpiration(putOPRA, expDate.getYear());
			callOPRA = SymbolUtil.toTwoDigitNotationWithExpiration(callOPRA, expDate.getYear());
		}

		// VERSION0 stops after the strike, and the 15-argument constructor supplies 0 sizes and
		// NaN theo values.
		if (version == VERSION0)
			return new OptionPairData(putBid, putAsk, putVolume, putLast, callBid, callAsk, callVolume, callLast, strike,
				coercedStrike, isEuropeanOption, callOPRA, putOPRA, putOpenInterest, callOpenInterest);

		// From here on, everything is present for VERSION1 and above.
		long putBidSize = readLong(in);
		long putAskSize = readLong(in);
		long callBidSize = readLong(in);
		long callAskSize = readLong(in);

		double putTheoPrice = readDouble(in);
		double putTheoDelta = readDouble(in);
		double putTheoGamma = readDouble(in);

		double callTheoPrice = readDouble(in);
		double callTheoDelta = readDouble(in);
		double callTheoGamma = readDouble(in);

		// VERSION1 stops after the six theo price/greek values.
		if (version == VERSION1)
			return new OptionPairData(putBid, putAsk, putBidSize, putAskSize, putVolume, putLast, callBid, callAsk,
				callBidSize, callAskSize, callVolume, callLast, strike, coercedStrike, isEuropeanOption, callOPRA, putOPRA,
				putOpenInterest, callOpenInterest, putTheoPrice, putTheoDelta, putTheoGamma, callTheoPrice, callTheoDelta,
				callTheoGamma);

		double putTheoDividend = readDouble(in);
		double putTheoInterest = readDouble(in);

		double callTheoDividend = readDouble(in);
		double callTheoInterest = readDouble(in);

		// VERSION2 stops after the four theo dividend/interest values.
		if (version == VERSION2)
			return new OptionPairData(putBid, putAsk, putBidSize, putAskSize, putVolume, putLast, callBid, callAsk,
				callBidSize, callAskSize, callVolume, callLast, strike, coercedStrike, isEuropeanOption, callOPRA, putOPRA,
				putOpenInterest, callOpenInterest, putTheoPrice, putTheoDelta, putTheoGamma, callTheoPrice, callTheoDelta,
				callTheoGamma, putTheoDividend, putTheoInterest, callTheoDividend, callTheoInterest);

		// Only VERSION3 and VERSION4 reach this point; both read the four raw values.
		double putTheoDividendRaw = readDouble(in);
		double putTheoInterestRaw = readDouble(in);

		double callTheoDividendRaw = readDouble(in);
		double callTheoInterestRaw = readDouble(in);

		return new OptionPairData(putBid, putAsk, putBidSize, putAskSize, putVolume, putLast, callBid, callAsk,
			callBidSize, callAskSize, callVolume, callLast, strike, coercedStrike, isEuropeanOption, callOPRA, putOPRA,
			putOpenInterest, callOpenInterest, putTheoPrice, putTheoDelta, putTheoGamma, callTheoPrice, callTheoDelta,
			callTheoGamma, putTheoDividend, putTheoInterest, callTheoDividend, callTheoInterest,
			putTheoDividendRaw, putTheoInterestRaw, callTheoDividendRaw, callTheoInterestRaw);
	}

	/**
	 * Accepts 0 through 4 inclusive; for example, 5 or -1 throws IllegalStateException. Both write
	 * and read call it before touching any stream or state.
	 */
	public static void checkVersion(int version) {
		if (version < VERSION0 || version > VERSION4)
			throw new IllegalStateException("Unexpected version: " + version);
	}

	/**
	 * A code of 0 acts as the marker that the symbol text follows in out. Any other code stands
	 * alone and is turned back into the symbol by the codec in readOPRA.
	 */
	private static void writeOPRA(DataOutput out, DeltaCompressionState.State state, String symbol) throws IOException {
		int encoded = ThinkorswimCodecHolder.CODEC.encode(symbol);
		state.write(encoded);
		if (encoded == 0)
			IOUtil.writeCharArray(out, symbol);
	}

	private static void writeDouble(DataOutput out, double amount) throws IOException {
		IOUtil.writeCompactInt(out, Decimal.compose(amount));
	}

	private static void writeLong(DataOutput out, long amount) throws IOException {
		IOUtil.writeCompactLong(out, amount);
	}

	/**
	 * Shared by the put and call sides despite the local variable's name. A zero code means raw
	 * characters follow in the stream, and a null char array yields a null symbol.
	 */
	private static String readOPRA(final DataInput in, DeltaCompressionState.State state) throws IOException {
		int putOPRAint = (int) state.read();
		if (putOPRAint == 0) {
			char[] chars = IOUtil.readCharArray(in);
			return chars == null ? null : new String(chars);
		}
		return ThinkorswimCodecHolder.CODEC.decode(putOPRAint);
	}

	/**
	 * Counterpart of writeDouble; the two must stay paired, since the stream holds no type tags.
	 */
	private static double readDouble(final DataInput in) throws IOException {
		return Decimal.toDouble(IOUtil.readCompactInt(in));
	}

	private static long readLong(final DataInput in) throws IOException {
		return IOUtil.readCompactLong(in);
	}

	/**
	 * Shows only the symbols, bid/ask prices and strike; sizes, volumes and theo values are left
	 * out.
	 */
	@Override
	public String toString() {
		return "OptionPairData{" +
			"callSymbol='" + callSymbol + '\'' +
			", putSymbol='" + putSymbol + '\'' +
			", callAsk=" + callAsk +
			", putBid=" + putBid +
			", putAsk=" + putAsk +
			", callBid=" + callBid +
			", strike=" + strike +
			'}';
	}
}
