/*
 * Holds one underlying's quote (open, high, low, last, previous close, volume, rate, theo price
 * and time) together with its option series. A snapshot is either built from values and ready at
 * once, or wraps compressed bytes that lazyInit decodes on the first getter call. The byte form
 * starts with the snapshot version as an uncompressed compact int, followed by a deflated stream
 * with the packet length and the fields. Each series is written by OptionSeriesMonthData in the
 * series version mapped from the snapshot version. Java serialization goes through writeExternal
 * and readExternal, which carry only the symbol and these bytes.
 */
package com.fenvetro.tos.snapshot;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.util.Decimal;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Represents one option series snapshot -- all options on the same underlying, kept in compressed form
 * and decoded lazily on first access.
 */
public class UnderlyingSnapshot implements Externalizable {
    private static final long serialVersionUID = 2261180210510316525L;

    /**
     * Put or call volume below this value makes getPutCallRatio return NaN.
     */
    public static final int VOLUME_THRESHOLD = 10;

    private static final Logging log = Logging.getLogging(UnderlyingSnapshot.class);
    /**
     * The compressed form. It is null for snapshots built from values until toByteArray encodes
     * them, and it is then kept and reused.
     */
    private byte[] data;
    /**
     * False while only data is set. Getters call lazyInit, which decodes data once and then sets
     * this.
     */
    private boolean isReady;

    private String underlyingSymbol;

    private double open;
    private double high;
    private double low;
    private double last;
    private double yesterdayClose;

    private double volume;
    private double interestRate;
    private long time; // read-write time-stamp of the snapshot of this data
    private double theoPrice;

    private List<OptionSeriesMonthData> osmDatas;

    /**
     * -1 marks a value not yet computed. The first volume getter that sees a negative value runs
     * computeVolumes, which fills both fields.
     */
    private transient double putVolume = -1;
    private transient double callVolume = -1;

    /**
     * Holds the decoded version for byte-backed snapshots. Snapshots built from values report
     * VERSION5 here, while toByteArray encodes them as VERSION11.
     */
    private int version;

    /**
     * Each snapshot version maps to the series version four lower; see getOptionSeriesVersion.
     */
    public static final int VERSION4 = 4; // OptionSeriesMonthData v0, no theo price
    public static final int VERSION5 = 5; // OptionSeriesMonthData v1
    public static final int VERSION6 = 6; // OptionSeriesMonthData v2
    public static final int VERSION7 = 7; // OptionSeriesMonthData v3
    public static final int VERSION8 = 8; // OptionSeriesMonthData v4
    public static final int VERSION9 = 9; // OptionSeriesMonthData v5
                                          // added realExpirationDayId to OptionSeriesMonthData
    public static final int VERSION10 = 10; // OptionSeriesMonthData v6
                                            // underlying symbol stored in two-digit notation
    public static final int VERSION11 = 11; // OptionSeriesMonthData v7
                                            // added SettlementType to OptionSeriesMonthData

    private String description;

    public UnderlyingSnapshot() {}

    public UnderlyingSnapshot(String symbol, long time, double open, double high, double low, double last,
                              double volume, List<OptionSeriesMonthData> osmDatas, double interestRare,
                              double yesterdayClose, String description) {
        // Delegates with theoPrice set to NaN.
        this(symbol, time, open, high, low, last, volume, osmDatas, interestRare, yesterdayClose, description, Double.NaN);
    }

    public UnderlyingSnapshot(String underlyingSymbol, long time, double open, double high, double low, double last,
                              double volume, List<OptionSeriesMonthData> osmDatas, double interestRate,
                              double yesterdayClose, String description, double theoPrice) {

        // Marks the snapshot ready, so getters never try to decode the absent data.
        isReady = true;
        version = VERSION5;

        this.underlyingSymbol = underlyingSymbol;
        this.time = time;
        this.last = last;

        this.open = open;
        this.high = high;
        this.low = low;
        this.yesterdayClose = yesterdayClose;

        this.description = description;

        this.volume = volume;
        this.osmDatas = osmDatas;
        this.interestRate = interestRate;
        this.theoPrice = theoPrice;
    }

    /**
     * Throws an {@link IllegalArgumentException} if not {@code dayEndTime % 1min == 59999}.
     * This method does not check whether {@code dayEndTime} is actually the end of day, not the end of hour.
     */
    public static void ensureDayEnd(long dayEndTime) {
        // Example: 86399999 % 60000 = 59999 passes, while 86400000 % 60000 = 0 throws. In Java a
        // negative input gives a non-positive remainder, so negative values always throw.
        if (dayEndTime % 60000 != 59999)
            throw new IllegalArgumentException("Not day_end: " + dayEndTime);
    }

    /**
     * Nothing is decoded here. isReady stays false, so the first getter decodes data, and
     * underlyingSymbol may then be rewritten for old futures formats.
     */
    public UnderlyingSnapshot(String underlyingSymbol, byte[] data) {
        this.data = data;
        this.underlyingSymbol = underlyingSymbol;
    }

    /**
     * Sums call and put volumes over all pairs of every series that expires after the snapshot's
     * GMT day, scaling each series by its SPC. NaN volumes count as 0. Example: a series with spc
     * 100 and pair call volumes 2 and NaN adds (2 + 0) * 100 = 200 to callVolume.
     */
    private void computeVolumes() {
        callVolume = 0;
        putVolume = 0;
        for (OptionSeriesMonthData osmData: osmDatas) {
            // Skips series that expire on or before the snapshot day.
            if (osmData.getExpirationDayId() <= Timing.GMT.getByTime(time).day_id) {
                continue;
            }

            double cv = 0.0;
            double pv = 0.0;
            for (OptionPairData pairData: osmData.getOptionPairDatas()) {
                cv += fixNaN(pairData.getCallVolume());
                pv += fixNaN(pairData.getPutVolume());
            }
            callVolume += cv * osmData.getSPC();
            putVolume += pv * osmData.getSPC();
        }
    }

    public String getSymbol() {
        lazyInit();
        return underlyingSymbol;
    }

    public List<OptionSeriesMonthData> getOptionSeriesMonthDatas() {
        lazyInit();
        return osmDatas;
    }

    public double getInterestRate() {
        lazyInit();
        return interestRate;
    }

    public double getLast() {
        lazyInit();
        return last;
    }

    public double getOpen() {
        lazyInit();
        return open;
    }

    public double getLow() {
        lazyInit();
        return low;
    }

    public double getVolume() {
        lazyInit();
        return volume;
    }

    public double getHigh() {
        lazyInit();
        return high;
    }

    public double getYesterdayClose() {
        lazyInit();
        return yesterdayClose;
    }

    public String getDescription() {
        lazyInit();
        return description;
    }

    public double getTheoPrice() {
        lazyInit();
        return theoPrice;
    }

    public double getPutCallRatio() {
        lazyInit();
        // Example: puts 30 and calls 20 give 1.5, while calls of 5 give NaN because that is under
        // VOLUME_THRESHOLD.
        if (getCallVolume() < VOLUME_THRESHOLD || getPutVolume() < VOLUME_THRESHOLD)
            return Double.NaN;
        return getPutVolume() / getCallVolume();
    }

    public double getPutVolume() {
        lazyInit();
        // The first call computes both volumes, so the call-volume getter then reuses the cached
        // value.
        if (putVolume < 0) {
            computeVolumes();
        }
        return putVolume;
    }

    public double getCallVolume() {
        lazyInit();
        if (callVolume < 0) {
            computeVolumes();
        }
        return callVolume;
    }

    public long getTime() {
        lazyInit();
        return time;
    }

    public int getVersion() {
        lazyInit();
        return version;
    }

    private void lazyInit() {
        // If readData throws, isReady stays false and the next getter tries decoding again.
        if (!isReady) {
            readData();
            isReady = true;
        }
    }

    /**
     * Returns summary info of this snapshot.
     * @return summary string
     */
    @Override
    public String toString() {
        // Does not trigger decoding. For byte-backed snapshots it reports the stored byte count.
        if (!isReady)
            return "UnderlyingSnapshot " + underlyingSymbol + ", uncompressed " + data.length;
        else
            return "UnderlyingSnapshot{" +
                "underlyingSymbol='" + underlyingSymbol + '\'' +
                ", last=" + last +
                ", time=" + time +
                ", osmDatas=[" + osmDatas.size() + "]" +
            '}';
    }

    public byte[] toByteArray() {
        // Encodes only once. A byte-backed snapshot returns its original bytes without
        // re-encoding, whatever version they hold.
        if (data == null)
            write();

        return data;
    }

    private void write() {
        // New encodings always use the newest format.
        final int version = VERSION11;
        ByteArrayOutput outPacket = new ByteArrayOutput();
        try {
            write(outPacket, version);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try (DeflaterOutputStream def = new DeflaterOutputStream(baos)) {
            try (DataOutputStream dos = new DataOutputStream(def)) {
                // version is written uncompressed ahead of the deflated packet
                var publicVer = new DataOutputStream(baos);
                // Written straight to baos before any byte reaches the deflater, so the version
                // sits uncompressed ahead of the deflated stream, where readData expects it.
                IOUtil.writeCompactInt(publicVer, version);

                // The packet length goes inside the compressed stream, and readData reads and
                // discards it.
                IOUtil.writeCompactInt(dos, outPacket.getPosition());
                def.write(outPacket.getBuffer(), 0, outPacket.getPosition());
                // finish() flushes the remaining deflated bytes into baos before its contents are
                // copied.
                def.finish();

                this.data = baos.toByteArray();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field order must match readData exactly. theoPrice comes last and is left out only in
     * VERSION4.
     */
    private void write(DataOutput out, int version) throws IOException {
        writeDouble(out, open);
        writeDouble(out, high);
        writeDouble(out, low);
        writeDouble(out, last);
        writeDouble(out, yesterdayClose);
        writeDouble(out, volume);
        writeDouble(out, interestRate);
        writeLong(out, time);
        writeString(out, description);
        int osmVer = getOptionSeriesVersion(version);
        writeInt(out, osmDatas.size());

        for (OptionSeriesMonthData osmData: osmDatas) {
            osmData.write(out, osmVer);
        }

        if (version != VERSION4) {
            writeDouble(out, theoPrice);
        }
    }

    public static UnderlyingSnapshot fromByteArray(String underlying_symbol, byte[] data) {
        return new UnderlyingSnapshot(underlying_symbol, data);
    }


    /**
     * Reads the version from the raw stream before the inflater touches it, then inflates the
     * rest. The fields are read in the order write() produced them, and any IOException is
     * rethrown as IllegalStateException.
     */
    private void readData() {
        ByteArrayInputStream packetBais = new ByteArrayInputStream(this.data);
        try (InflaterInputStream iis = new InflaterInputStream(packetBais)) {
            try (DataInputStream in = new DataInputStream(iis)) {

                int version = 0;
                {
                    // This works only because InflaterInputStream reads nothing from packetBais
                    // before its own first read, so these bytes are still unconsumed.
                    var dis = new DataInputStream(packetBais);
                    version = readInt(dis);

                    if (version < VERSION4 || version > VERSION11)
                        throw new IllegalStateException("Unexpected version: " + version);
                }
                this.version = version;
                // uncompressed packet length, not used
                readInt(in);

                open = readDouble(in);
                high = readDouble(in);
                low = readDouble(in);
                last = readDouble(in);
                yesterdayClose = readDouble(in);

                volume = readDouble(in);
                interestRate = readDouble(in);
                time = readLong(in);
                description = readString(in);

                // Read OptionSeriesMonthDatas

                int osmVer = getOptionSeriesVersion(version);
                int cnt = readInt(in);
                osmDatas = new ArrayList<>(cnt);
                for (int i = 0; i < cnt; i++) {
                    // The series reader receives the symbol as stored. For series formats before
                    // VERSION6, it converts the symbol separately for each series using that
                    // series' expiration.
                    OptionSeriesMonthData osmData = OptionSeriesMonthData.read(underlyingSymbol, in, osmVer);
                    osmDatas.add(osmData);
                }
                // older versions keep futures underlyings in another notation, convert them to two-digit notation
                if (version < UnderlyingSnapshot.VERSION10 && SymbolUtil.isFuturesSymbol(underlyingSymbol)) {
                    // The latest expiration among the series chooses the two-digit form, or
                    // today's trading day when there are no series. Every series then gets this
                    // same symbol, replacing its own conversion.
                    int dayId = getLatestExpirationDayId(osmDatas);
                    LocalDate localDate = LocalDate.ofEpochDay(dayId);
                    underlyingSymbol = SymbolUtil.toTwoDigitNotation(underlyingSymbol, localDate);
                    osmDatas.forEach(series -> series.updateUnderlyingSymbol(underlyingSymbol));
                }
                // VERSION4 has no theo price
                if (version == VERSION4)
                    return;

                // For VERSION4 this line is skipped, so theoPrice keeps its field default of 0.0.
                // This differs from the NaN that the value constructor without a theo price sets.
                theoPrice = readDouble(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int getLatestExpirationDayId(List<OptionSeriesMonthData> osmDatas) {
        return osmDatas.stream().mapToInt(OptionSeriesMonthData::getExpirationDayId).max()
            .orElse(TradingTime.today().day_id);
    }

    /**
     * Maps snapshot VERSION4..VERSION11 to series VERSION0..VERSION7, which is the snapshot
     * version minus 4; any other value throws.
     */
    private static int getOptionSeriesVersion(int version) {
        if (version == VERSION4)
            return OptionSeriesMonthData.VERSION0;
        if (version == VERSION5)
            return OptionSeriesMonthData.VERSION1;
        if (version == VERSION6)
            return OptionSeriesMonthData.VERSION2;
        if (version == VERSION7)
            return OptionSeriesMonthData.VERSION3;
        if (version == VERSION8)
            return OptionSeriesMonthData.VERSION4;
        if (version == VERSION9)
            return OptionSeriesMonthData.VERSION5;
        if (version == VERSION10)
            return OptionSeriesMonthData.VERSION6;
        if (version == VERSION11)
            return OptionSeriesMonthData.VERSION7;
        throw new IllegalStateException("Unexpected version: " + version);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Only the symbol and the compressed bytes are serialized, and toByteArray encodes on
        // demand if needed.
        writeString(out, underlyingSymbol);
        IOUtil.writeByteArray(out, toByteArray());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The instance comes from the no-arg constructor, so isReady stays false and decoding
        // waits for the first getter.
        underlyingSymbol = readString(in);
        data = IOUtil.readByteArray(in);
    }

    /**
     * Keeps one missing volume from turning the whole sum into NaN.
     */
    private static double fixNaN(double d) {
        return Double.isNaN(d) ? 0 : d;
    }

    /**
     * Uses the same compact decimal encoding as OptionSeriesMonthData, so snapshot fields and
     * nested series share one number format.
     */
    private static void writeDouble(DataOutput dataOutput, double d) throws IOException {
        IOUtil.writeCompactInt(dataOutput, Decimal.compose(d));
    }

    private static void writeInt(DataOutput dataOutput, int i) throws IOException {
        IOUtil.writeCompactInt(dataOutput, i);
    }

    private static void writeLong(DataOutput dataOutput, long value) throws IOException {
        IOUtil.writeCompactLong(dataOutput, value);
    }

    private static void writeString(DataOutput dataOutput, String s) throws IOException {
        IOUtil.writeCharArray(dataOutput, s);
    }

    private static double readDouble(DataInput dataInput) throws IOException {
        return Decimal.toDouble(IOUtil.readCompactInt(dataInput));
    }

    private static long readLong(DataInput dataInput) throws IOException {
        return IOUtil.readCompactLong(dataInput);
    }

    private static int readInt(DataInput dataInput) throws IOException {
        return IOUtil.readCompactInt(dataInput);
    }

    private static String readString(DataInput dataInput) throws IOException {
        char[] cs = IOUtil.readCharArray(dataInput);
        return cs == null ? null : new String(cs);
    }
}
