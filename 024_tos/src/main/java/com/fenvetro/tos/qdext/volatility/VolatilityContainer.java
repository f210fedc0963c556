package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.io.Marshalled;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import static com.fenvetro.io.IOUtil.readCharArrayString;
import static com.fenvetro.io.IOUtil.readCompactInt;
import static com.fenvetro.io.IOUtil.readCompactLong;
import static com.fenvetro.io.IOUtil.readObject;
import static com.fenvetro.io.IOUtil.readUTFChar;
import static com.fenvetro.io.IOUtil.writeCharArray;
import static com.fenvetro.io.IOUtil.writeCompactInt;
import static com.fenvetro.io.IOUtil.writeCompactLong;
import static com.fenvetro.io.IOUtil.writeUTFChar;
import static com.fenvetro.util.WideDecimal.composeWide;

/**
 * Volatility snapshot for one underlying. Java serialization goes through Wrapper, which carries
 * the compact byte format from toByteArray.
 */
public class VolatilityContainer implements Serializable {

    private static final long serialVersionUID = 0x2L;

    /**
     * Keys containers by underlying symbol. The indexer's readResolve maps deserialized copies
     * back to this instance.
     */
    public static Indexer<String, VolatilityContainer> UNDERLYING_SYMBOL_INDEXER = new UnderlyingSymbolIndexer();

    private final String underlying_symbol;
    private final double volatility_index;
    private final long computation_time;
    /**
     * Must be in non-decreasing expiration order: toByteArray throws otherwise, and findOSV
     * returns the first match as the nearest. The list is kept as passed in.
     */
    private final List<OptionSeriesVolatility> option_series_volatilities; // Series, with later series not earlier than preceding ones

    /**
     * Creates a new volatility container. <p><b>Prefer
     * {@link VolatilityContainer#VolatilityContainer(String, double, long, List) the constructor with the explicit computation time}
     * as this one uses {@link System#currentTimeMillis() current system time}</b>.</p>
     * @param underlying_symbol symbol of underlying
     * @param volatility_index current values of volatility indexes
     * @param option_series_volatilities a set of option series volatilities
     *
     * @deprecated Use the {@link VolatilityContainer#VolatilityContainer(String, double, long, List)
     * constructor with the explicit computation time} passing the time the volatility computed
     * using the source data.
     */
    @Deprecated
    public VolatilityContainer(String underlying_symbol, double volatility_index,
        List<OptionSeriesVolatility> option_series_volatilities)
    {
        // Now becomes the computation time, which also sets getComputationDayId and so which
        // series count as front and back.
        this(underlying_symbol, volatility_index, System.currentTimeMillis(), option_series_volatilities);
    }

    /**
     * Creates a new volatility container with the given parameters.
     * @param underlying_symbol symbol of underlying
     * @param volatility_index current values of volatility indexes
     * @param computation_time the time when the volatility index is computed
     * @param option_series_volatilities a set of option series volatilities
     */
    public VolatilityContainer(String underlying_symbol, double volatility_index, long computation_time,
        List<OptionSeriesVolatility> option_series_volatilities)
    {
        this.underlying_symbol = underlying_symbol;
        this.volatility_index = volatility_index;
        this.computation_time = computation_time;
        this.option_series_volatilities = option_series_volatilities;
    }

    public String getUnderlyingSymbol() {
        return underlying_symbol;
    }

    public double getVolatilityIndex() {
        return volatility_index;
    }

    public long getComputationTime() {
        return computation_time;
    }

    public List<OptionSeriesVolatility> getOptionSeriesVolatilities() {
        return option_series_volatilities;
    }

    public String toString() {
        if (underlying_symbol == null)
            return volatility_index + ":" + option_series_volatilities;
        return underlying_symbol + ":" + volatility_index + ":" + option_series_volatilities;
    }

    /**
     * Linear scan returning the first exact match on all four keys. Doubles are compared with ==,
     * so a NaN dv or spc never matches. A null additional_underlyings matches only null.
     */
    public OptionSeriesVolatility get(int expiration_day_id, double dv, double spc, String additional_underlyings) {
        for (OptionSeriesVolatility osv : option_series_volatilities) {
            if (osv.getExpirationDayId() == expiration_day_id && osv.getDV() == dv && osv.getSPC() == spc &&
                (additional_underlyings == null && osv.getAdditionalUnderlyings() == null ||
                additional_underlyings != null && additional_underlyings.equals(osv.getAdditionalUnderlyings())))
            {
                return osv;
            }
        }
        return null;
    }

    /**
     * First series expiring strictly after the day. Series expiring on that day are skipped, and
     * the ordering of the list makes the result the nearest one.
     */
    public OptionSeriesVolatility findOSV(int after_day_id) {
        for (OptionSeriesVolatility osv : option_series_volatilities)
            if (osv.getExpirationDayId() > after_day_id) // Note the ">" here for proper handling of "today"
                return osv;
        return null;
    }

    /**
     * Returns the next count series after the day, e.g. days [10, 12, 15] with after 10 and count
     * 2 give [12, 15]. A count of 3 gives null.
     */
    public OptionSeriesVolatility[] findOSV(int after_day_id, int count) { // null if fewer than count found
        if (count <= 0)
            throw new IllegalArgumentException("Count must be positive number");
        OptionSeriesVolatility[] osvs = new OptionSeriesVolatility[count];
        int idx = 0;
        for (OptionSeriesVolatility osv : option_series_volatilities)
            if (osv.getExpirationDayId() > after_day_id) { // Note the ">" here for proper handling of "today"
                osvs[idx++] = osv;
                if (idx >= count)
                    break;
            }
        return idx < count ? null : osvs;
    }

    /**
     * Provides the implied volatility of the first option series after the computation day,
     * or {@link Double#NaN} if this container does not contain such series.
     * @param today_day_id the value is ignored
     * @return the implied volatility or {@link Double#NaN}
     *
     * @deprecated please use the {@link VolatilityContainer#getFrontVolatility() short method}.
     */
    @Deprecated
    public double getFrontVolatility(int today_day_id) {
        return getFrontVolatility();
    }

    /**
     * Provides the implied volatility of the first option series, or {@link Double#NaN} if this container does not
     * contain such series.
     * @return the implied volatility or {@link Double#NaN}
     */
    public double getFrontVolatility() {
        // Front is measured from the computation day, not from the caller's current day.
        OptionSeriesVolatility front_osv = findOSV(getComputationDayId());
        return front_osv == null ? Double.NaN : front_osv.getImpliedVolatility();
    }

    /**
     * Provides the implied volatility of the second option series after the computation day,
     * or {@link Double#NaN} if this container does not contain such a series.
     * @param today_day_id the value is ignored
     * @return the implied volatility or {@link Double#NaN}
     *
     * @deprecated please use the {@link VolatilityContainer#getBackVolatility() short method}.
     */
    @Deprecated
    public double getBackVolatility(int today_day_id) {
        return getBackVolatility();
    }

    /**
     * Provides the implied volatility of the second option series, or {@link Double#NaN} if this container does not
     * contain such a series.
     * @return the implied volatility or {@link Double#NaN}
     */
    public double getBackVolatility() {
        OptionSeriesVolatility[] osvs = findOSV(getComputationDayId(), 2);
        // Index 1 is the second series expiring after the computation day.
        return osvs == null ? Double.NaN : osvs[1].getImpliedVolatility();
    }

    /**
     * Provides the difference between the implied volatility of the front option series and the
     * implied volatility of the back option series after the computation day,
     * or {@link Double#NaN} if this container does not contain one of such series.
     * @param today_day_id the value is ignored
     * @return the difference or {@link Double#NaN}
     *
     * @deprecated please use the {@link VolatilityContainer#getVolatilityDifference() short method}.
     */
    @Deprecated
    public double getVolatilityDifference(int today_day_id) {
        return getVolatilityDifference();
    }

    /**
     * Provides the difference between the implied volatility of the front option series and the
     * implied volatility of the back option series, or {@link Double#NaN} if this container does not contain one of
     * such series.
     * @return the difference or {@link Double#NaN}
     */
    public double getVolatilityDifference() {
        // NaN when either series is missing, since NaN propagates through subtraction.
        return getFrontVolatility() - getBackVolatility();
    }

    // ========== Serialization ==========

    protected Object writeReplace() throws ObjectStreamException {
        // The stream carries Wrapper's compact bytes instead of this object graph.
        // Wrapper.readResolve turns it back into a container.
        Wrapper w = new Wrapper();
        w.container = this;
        return w;
    }

    static class Wrapper implements Externalizable {

        private static final long serialVersionUID = 3217789214941946989L;
        private static final int BLOCK_SIZE = 1024;

        VolatilityContainer container;

        public Wrapper() {
        }

        /**
         * Reads to the end of the external data. writeExternal writes only the container bytes,
         * and fromByteArray needs the exact byte count because it reads blocks until the array
         * ends.
         */
        public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
            byte[] buf = new byte[BLOCK_SIZE];
            ByteArrayOutput baos = new ByteArrayOutput();
            int len;
            while ((len = oi.read(buf)) != -1)
                baos.write(buf, 0, len);
            container = fromByteArray(baos.toByteArray());
        }

        public void writeExternal(ObjectOutput oo) throws IOException {
            oo.write(container.toByteArray());
        }

        /**
         * Deserialization yields the container itself, not the Wrapper.
         */
        protected Object readResolve() throws ObjectStreamException {
            return container;
        }
    }

    // ========== Marshalling ==========

    public byte[] toByteArray() {
        // Format: a length-prefixed header block (index, symbol, computation time), then one
        // length-prefixed block per series until the array ends. Length prefixes let readers skip
        // trailing fields they do not know.
        try {
            ByteArrayOutput out = new ByteArrayOutput(64);
            ByteArrayOutput bo = new ByteArrayOutput(64);
            ByteArrayOutput bo2 = new ByteArrayOutput(64); // one option series volatility block
            writeCompactLong(bo, composeWide(volatility_index)); // volatility_index
            IOUtil.writeObject(bo, underlying_symbol); // underlying_symbol
            IOUtil.writeCompactLong(bo, computation_time); // computation_time
            flushBuffer(out, bo);
            int base_dov = 0; // expiration day id of the previous series
            for (OptionSeriesVolatility ov : option_series_volatilities) {
                bo2.clear();
                writeCompactLong(bo2, composeWide(ov.getImpliedVolatility())); // implied_volatility
                // expiration day id is written as a delta from the previous series
                int ov_dov = ov.getExpirationDayId() - base_dov;
                // A decreasing day id would need a negative delta, which would clash with the
                // long-form marker.
                if (ov_dov < 0)
                    throw new IllegalArgumentException("Expiration dates are out of order");
                base_dov = ov.getExpirationDayId();
                // The short form applies only when dv and spc are both 100 and there are no
                // additional underlyings; fromByteArray restores exactly these defaults.
                if (ov.getDV() == 100.0 && ov.getSPC() == 100.0 &&
                    ov.getAdditionalUnderlyings() == null)
                {
                    // ov_dov is short -- we have dv and spc defaults, so we do not write them
                    writeCompactInt(bo2, ov_dov);
                } else {
                    // Delta 7 becomes -8 and delta 0 becomes -1, so the long form is always
                    // negative. The reader inverts it with -x - 1.
                    writeCompactInt(bo2, -ov_dov - 1); // negative to mark long version
                    writeCompactLong(bo2, composeWide(ov.getDV())); // dv
                    writeCompactLong(bo2, composeWide(ov.getSPC())); // spc
                    writeCharArray(bo2, ov.getAdditionalUnderlyings()); // additional_underlyings
                }
                writeCompactLong(bo2, composeWide(ov.getSmileBase())); // smile_base
                writeCompactLong(bo2, composeWide(ov.getSmileK1())); // smile_k1
                writeCompactLong(bo2, composeWide(ov.getSmileK2())); // smile_k2
                writeCompactLong(bo2, composeWide(ov.getImpliedYield())); // implied_yield
                writeCompactLong(bo2, composeWide(ov.getSmileLowLimit())); // smile_low_limit
                writeCompactLong(bo2, composeWide(ov.getSmileHighLimit())); // smile_high_limit
                writeCompactLong(bo2, composeWide(ov.getAlpha())); // alpha
                writeCompactLong(bo2, composeWide(ov.getBeta())); // beta
                writeCompactLong(bo2, composeWide(ov.getRho())); // rho
                writeCompactLong(bo2, composeWide(ov.getMu())); // mu
                writeCompactLong(bo2, composeWide(ov.getSigma())); // sigma
                // Written last because readers treat it as optional.
                writeUTFChar(bo2, ov.getSettlementType().getCode()); // settlement type
                // write blocks for each OSV
                flushBuffer(out, bo2);
            }
            return out.toByteArray();
        }
        catch (IOException e) {
            // Only in-memory buffers are written here, so an IOException is not expected.
            throw new InternalError(e.toString()); // unexpected
        }
    }

    public static VolatilityContainer fromByteArray(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            ByteArrayInput in = new ByteArrayInput();
            in.setBuffer(bytes);
            // The header length prefix gives total_len, the position where the header ends.
            int vc_len = readCompactInt(in); // read length of container array in bytes
            int total_len = vc_len + in.getPosition();
            double volatility_index = WideDecimal.toDouble(readCompactLong(in));
            String underlying_symbol = (String) readObject(in);
            // A header that ends before the computation time falls back to now.
            long computation_time = (in.getPosition() < total_len) ? readCompactLong(in) : System.currentTimeMillis();
            List<OptionSeriesVolatility> option_series_volatilities;

            // Skips any header fields this reader does not know.
            in.setPosition(total_len); // skip to OSV's
            option_series_volatilities = new ArrayList<OptionSeriesVolatility>();
            int base_dov = 0; // expiration day id of the previous series

            // Every remaining block is one series. Decoding stops only at the end of the array.
            while (in.getPosition() < bytes.length) { // not done->inflate OSV
                int osv_len = readCompactInt(in); // read length of options serie volatility array in bytes
                int osv_end_pos = osv_len + in.getPosition();
                double implied_volatility = WideDecimal.toDouble(readCompactLong(in)); // implied_volatility
                int short_exp_day_id = readCompactInt(in);
                int exp_day_id;
                double dv;
                double spc;
                String additional_underlyings;

                // A non-negative value is the short form with default dv, spc and no additional
                // underlyings.
                if (short_exp_day_id >= 0) {
                    exp_day_id = short_exp_day_id + base_dov;
                    dv = 100.0;
                    spc = 100.0;
                    additional_underlyings = null;
                } else {
                    exp_day_id = -short_exp_day_id - 1 + base_dov;
                    dv = WideDecimal.toDouble(readCompactLong(in)); // dv
                    spc = WideDecimal.toDouble(readCompactLong(in)); // spc
                    additional_underlyings = readCharArrayString(in); // additional_underlyings
                }
                base_dov = exp_day_id;
                double smile_base = WideDecimal.toDouble(readCompactLong(in));
                double smile_k1 = WideDecimal.toDouble(readCompactLong(in));
                double smile_k2 = WideDecimal.toDouble(readCompactLong(in));
                double implied_yield = WideDecimal.toDouble(readCompactLong(in)); // implied_yield
                double smile_low_limit = WideDecimal.toDouble(readCompactLong(in)); // smile_low_limit
                double smile_high_limit = WideDecimal.toDouble(readCompactLong(in)); // smile_high_limit

                double alpha = WideDecimal.toDouble(readCompactLong(in)); // alpha
                double beta = WideDecimal.toDouble(readCompactLong(in)); // beta
                double rho = WideDecimal.toDouble(readCompactLong(in)); // rho
                double mu = WideDecimal.toDouble(readCompactLong(in)); // mu
                double sigma = WideDecimal.toDouble(readCompactLong(in)); // sigma

                SettlementType settlementType = SettlementType.AM;
                // A block that ends before the settlement code means AM.
                if (in.getPosition() < osv_end_pos) { // read settlement type if not end of array
                    settlementType = SettlementType.decodeFromChar((char) readUTFChar(in));
                } // else, AM is implied

                option_series_volatilities.add(
                    new OptionSeriesVolatility(
                        underlying_symbol, exp_day_id, settlementType, spc, dv, additional_underlyings,
                        implied_volatility, implied_yield, smile_base, smile_k1, smile_k2, smile_low_limit, smile_high_limit,
                        alpha, beta, rho, mu, sigma));
                // Jumps to the block end so that trailing fields from newer writers are skipped.
                in.setPosition(osv_end_pos); // manual checking for actual position to allow for new fields
            }
            return new VolatilityContainer(underlying_symbol, volatility_index, computation_time, option_series_volatilities);
        } catch (IOException e) {
            throw new InternalError(e.toString()); // unexpected
        }
    }

    /**
     * Accepts a container, its byte form or a Marshalled wrapper. Any other type raises
     * AssertionError.
     */
    @Nullable public static VolatilityContainer resolve(@Nullable Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof VolatilityContainer)
            return (VolatilityContainer)obj;
        if (obj instanceof byte[])
            return fromByteArray((byte[])obj);
        if (obj instanceof Marshalled)
            return (VolatilityContainer) Marshalled.unwrap(obj);
        throw new AssertionError("Unknown type of VolatilityContainer representation - " + obj.getClass());
    }

    public static double getVolatilityFromByteArray(byte[] bytes) {
        // Unlike resolve, these bytes are decoded through Marshalled, not fromByteArray, and the
        // result is cast to a container.
        VolatilityContainer volatilityContainer = (VolatilityContainer) Marshalled.unwrap(Marshalled.forBytes(bytes));
        return volatilityContainer.getVolatilityIndex();
    }

    // ========== Internal Implementation ==========

    private static void flushBuffer(DataOutput out, ByteArrayOutput bo) throws IOException {
        // Writes the length prefix, then exactly getPosition() bytes, since the buffer may be
        // larger than its content.
        writeCompactInt(out, bo.getPosition()); // write long block length
        out.write(bo.getBuffer(), 0, bo.getPosition()); // write long block
    }

    private static final class UnderlyingSymbolIndexer extends Indexer<String, VolatilityContainer> {
        private static final long serialVersionUID = 20070706;

        public String getObjectKey(VolatilityContainer value) {
            return value.getUnderlyingSymbol();
        }

        /**
         * Keeps a single indexer instance after deserialization.
         */
        private Object readResolve() {
            return VolatilityContainer.UNDERLYING_SYMBOL_INDEXER;
        }
    }

    public int getComputationDayId() {
        // The day of the computation time in Timing.CST. Front and back series are chosen relative
        // to this day.
        return Timing.CST.getByTime(computation_time).day_id;
    }
}
