/*
 * Describes a fund as a snapshot of fund-level figures plus its list of holdings, and gives it a
 * compact externalized form. writeExternal encodes every field and each holding into a
 * deflate-compressed buffer, then emits the buffer's length followed by its bytes; readExternal
 * reads that length, fills a buffer, inflates it and decodes the fields in the same order. Numbers
 * use compact variable-length encodings, with doubles sent as WideDecimal values, strings go as
 * UTF, and enums go as ordinals with -1 for null, so field order and enum declaration order
 * together form the wire format.
 */
package com.fenvetro.tos.data.etfholding;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.util.DeserializationSecurityChecker;
import com.fenvetro.util.WideDecimal;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ExchangeTradedFund implements Externalizable {

    private static final long serialVersionUID = -6778664834418835124L;
    private long asOfDate;
    /**
     * Stored and serialized separately from etfHoldings.size(); nothing here keeps the two equal.
     */
    private int numberOfHoldings;
    private double nav;
    private double sharesOutstanding;
    private double totalNetAssets;
    private double grossExpenseRatio;
    private long inceptionDate;
    private DistributionFrequency distributionFrequency;
    private double indexDividendYield;
    private List<EtfHolding> etfHoldings;

    /**
     * Public no-argument constructor, which Java's Externalizable mechanism calls before
     * readExternal fills in the fields.
     */
    public ExchangeTradedFund() {
    }

    public ExchangeTradedFund(
        long asOfDate,
        int numberOfHoldings,
        double nav,
        double sharesOutstanding,
        double totalNetAssets,
        double grossExpenseRatio,
        long inceptionDate,
        DistributionFrequency distributionFrequency,
        double indexDividendYield,
        List<EtfHolding> etfHoldings)
    {
        this.asOfDate = asOfDate;
        this.numberOfHoldings = numberOfHoldings;
        this.nav = nav;
        this.sharesOutstanding = sharesOutstanding;
        this.totalNetAssets = totalNetAssets;
        this.grossExpenseRatio = grossExpenseRatio;
        this.inceptionDate = inceptionDate;
        this.distributionFrequency = distributionFrequency;
        this.indexDividendYield = indexDividendYield;
        this.etfHoldings = etfHoldings;
    }

    public long getAsOfDate() {
        return asOfDate;
    }

    public int getNumberOfHoldings() {
        return numberOfHoldings;
    }

    public double getNav() {
        return nav;
    }

    public double getSharesOutstanding() {
        return sharesOutstanding;
    }

    public double getTotalNetAssets() {
        return totalNetAssets;
    }

    public double getGrossExpenseRatio() {
        return grossExpenseRatio;
    }

    public long getInceptionDate() {
        return inceptionDate;
    }

    public DistributionFrequency getDistributionFrequency() {
        return distributionFrequency;
    }

    public double getIndexDividendYield() {
        return indexDividendYield;
    }

    public List<EtfHolding> getEtfHoldings() {
        return etfHoldings;
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Compression goes into an in-memory buffer first because the compressed size must be
        // written before the payload.
        ByteArrayOutput byteArrayOutput = new ByteArrayOutput();
        try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutput);
            DataOutputStream out = new DataOutputStream(deflaterOutputStream)) {
        writeLong(out, asOfDate);
        writeInt(out, numberOfHoldings);
        writeDouble(out, nav);
        writeDouble(out, sharesOutstanding);
        writeDouble(out, totalNetAssets);
        writeDouble(out, grossExpenseRatio);
        writeLong(out, inceptionDate);
        writeEnum(out, distributionFrequency);
        writeDouble(out, indexDividendYield);
        // The holding count comes before the holdings so the reader knows how many to decode;
        // etfHoldings must be non-null here.
        writeInt(out, etfHoldings.size());
        for (EtfHolding holding : etfHoldings) {
            writeString(out, holding.getSymbol());
            writeString(out, holding.getDescription());
            writeDouble(out, holding.getWeighting());
            writeInt(out, holding.getGicsCode());
            writeDouble(out, holding.getShares());
            writeDouble(out, holding.getAvgCost());
            writeDouble(out, holding.getVendorPrice());
            writeDouble(out, holding.getPlOpen());
            writeDouble(out, holding.getNetLiq());
            writeString(out, holding.getLocation());
            writeEnum(out, holding.getInvestment());
            writeEnum(out, holding.getAssetGroup());
        }
        // finish() pushes the remaining compressed data and the deflate trailer into the buffer
        // before the buffer is copied out below.
        deflaterOutputStream.finish();
        }
        byte[] bytes = byteArrayOutput.toByteArray();
        // The frame is a compact int length followed by exactly that many compressed bytes, and
        // readExternal consumes them in the same order.
        writeInt(objectOutput, bytes.length);
        objectOutput.write(bytes);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        int length = DeserializationSecurityChecker.checkLength(EtfHolding[].class, in);
        byte[] bytes = new byte[length];
        // One read may return fewer bytes than requested, so the loop moves offset forward and
        // shrinks len until every byte is in; for length 10, reads of 6 and then 4 end with offset
        // 10.
        for (int offset = 0, len = length, c; offset < length; offset += c, len -= c)
            c = in.read(bytes, offset, len);
        // Each read below must mirror the matching write in writeExternal in both type and
        // position, or every later field decodes from the wrong bytes.
        try (DataInputStream input = new DataInputStream(new InflaterInputStream(new ByteArrayInput(bytes)))) {
            asOfDate = readLong(input);
            numberOfHoldings = readInt(input);
            nav = readDouble(input);
            sharesOutstanding = readDouble(input);
            totalNetAssets = readDouble(input);
            grossExpenseRatio = readDouble(input);
            inceptionDate = readLong(input);
            // Ordinals index into values(), so reordering or inserting constants in an enum
            // changes what stored data decodes to.
            distributionFrequency = readEnum(input, DistributionFrequency.values());
            indexDividendYield = readDouble(input);
            // The holding count passes through the same length check as the outer buffer size
            // before the list is sized from it.
            int holdingsSize = DeserializationSecurityChecker.checkLength(EtfHolding[].class, input);
            etfHoldings = new ArrayList<>(holdingsSize);
            for (int i = 0; i < holdingsSize; i++) {
                // Java evaluates constructor arguments left to right, so these reads follow the
                // write order from symbol through assetGroup exactly.
                EtfHolding holding = new EtfHolding(
                    readString(input),
                    readString(input),
                    readDouble(input),
                    readInt(input),
                    readDouble(input),
                    readDouble(input),
                    readDouble(input),
                    readDouble(input),
                    readDouble(input),
                    readString(input),
                    readEnum(input, InvestmentIndicator.values()),
                    readEnum(input, AssetGroup.values()));
                etfHoldings.add(holding);
            }
        }
    }

    /**
     * A double is packed as a WideDecimal long and written in compact form; readDouble reverses
     * both steps.
     */
    private static void writeDouble(DataOutput out, double value) throws IOException {
        IOUtil.writeCompactLong(out, WideDecimal.composeWide(value));
    }

    private static double readDouble(DataInput in) throws IOException {
        return WideDecimal.toDouble(IOUtil.readCompactLong(in));
    }

    private static void writeLong(DataOutput out, long value) throws IOException {
        IOUtil.writeCompactLong(out, value);
    }

    private static long readLong(DataInput in) throws IOException {
        return IOUtil.readCompactLong(in);
    }

    private static void writeInt(DataOutput out, int value) throws IOException {
        IOUtil.writeCompactInt(out, value);
    }

    private static int readInt(DataInput in) throws IOException {
        return IOUtil.readCompactInt(in);
    }

    private static void writeString(DataOutput out, String value) throws IOException {
        IOUtil.writeUTFString(out, value);
    }

    private static String readString(DataInput in) throws IOException {
        return IOUtil.readUTFString(in);
    }

    // A null enum value is written as ordinal -1
    private static void writeEnum(DataOutput out, Enum<?> value) throws IOException {
        writeInt(out, value == null ? -1 : value.ordinal());
    }

    /**
     * Ordinal -1 decodes to null; any other value outside the array bounds raises
     * ArrayIndexOutOfBoundsException.
     */
    private static <T extends Enum<T>> T readEnum(DataInput in, T[] values) throws IOException {
        int ordinal = readInt(in);
        return ordinal == -1 ? null : values[ordinal];
    }
}
