/*
 * Holds a symbol and its description, plus a mutable price, volume and instrument type, and turns
 * descriptors into one delimited string and back. encode writes the symbol, the description and
 * the raw bit pattern of the price as a decimal long. decode splits on the same delimiter and
 * rebuilds a descriptor, using the partial-option subtype when the description starts with the
 * marker. Volume and type are not written to the encoded string.
 */
package com.fenvetro.tos.util;

import com.fenvetro.smbpredict.SymbolDescriptor;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.util.IndexerFunction;

import java.io.Serializable;

import org.jetbrains.annotations.NonNls;

public class TosSymbolDescriptor implements SymbolDescriptor {
    /**
     * Indexes descriptors by symbol; the intersection cast makes the method reference
     * serializable.
     */
    public static final IndexerFunction<String, TosSymbolDescriptor> SYMBOL_INDEXER =
            (IndexerFunction<String, TosSymbolDescriptor> & Serializable) TosSymbolDescriptor::getSymbol;

    /**
     * Neither symbol nor description may contain this character, or decode would split the string
     * into the wrong fields.
     */
    public static final String CODE_RECORD_DELIMETER = "\u001d";

    @NonNls
    public static final String FAKE = "FAKE";

    private final String symbol;
    private final String description;
    private double price;
    private int volume;
    private InstrumentType type;

    public static TosSymbolDescriptor decode(String encoded) {
        // At least two fields are needed or indexing throws; a missing third field also throws,
        // since only NumberFormatException is caught below.
        String[] data = encoded.split(CODE_RECORD_DELIMETER);
        String symbol = data[0];
        TosSymbolDescriptor descriptor;
        if (data[1].startsWith(FAKE))
            descriptor = new PartialOptionDescriptor(symbol, data[1].substring(FAKE.length()));
        else
            descriptor = new TosSymbolDescriptor(symbol, data[1]);
        try {
            // This reverses encode: a price of 1.0 is written as 4607182418800017408, whose bits
            // give back exactly 1.0. An unparsable field yields NaN instead.
            descriptor.setPrice(Double.longBitsToDouble(Long.decode(data[2])));
        } catch (NumberFormatException e) {
            descriptor.setPrice(Double.NaN);
        }
        return descriptor;
    }

    public static String encode(SymbolDescriptor descriptor) {
        return descriptor.getSymbol() + CODE_RECORD_DELIMETER +
               descriptor.getDescription() + CODE_RECORD_DELIMETER +
               Long.toString(Double.doubleToLongBits(descriptor.getPrice()));
    }

    public TosSymbolDescriptor(String symbol, String description) {
        this.symbol = symbol;
        this.description = description;
    }

    public TosSymbolDescriptor(Instrument instrument) {
        this.symbol = instrument.getSymbol();
        this.description = instrument.getDescription();
        this.type = instrument.getType();
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public double getPrice() {
        return price;
    }

    public TosSymbolDescriptor setPrice(double price) {
        this.price = price;
        return this;
    }

    public int getVolume() {
        return volume;
    }

    public TosSymbolDescriptor setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public InstrumentType getType() {
        return type;
    }

    public TosSymbolDescriptor setType(InstrumentType type) {
        this.type = type;
        return this;
    }

    /**
     * Every type except FUTURE counts as high priority, including a type that was never set and is
     * null.
     */
    public boolean isHighPriority(){
        return type != InstrumentType.FUTURE;
    }

    @Override
    public String toString() {
        return "{" +
                "symbol='" + symbol + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", volume=" + volume +
                '}';
    }
}
