/*
 * Copies one symbol's bid, ask and last-trade values from a dxFeed Quote and Trade into a flat
 * object, and serializes it in a compact custom format. Externalizable builds the object with the
 * no-arg constructor and then calls readExternal to fill it. writeExternal encodes every field
 * into a byte buffer, then writes the buffer's length followed by the bytes. readExternal reads
 * that length, loads exactly that many bytes and decodes the fields in the same order. Any change
 * to field order or encoding must be made in both methods.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.util.DeserializationSecurityChecker;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class InstrumentPricesSnapshot implements Externalizable {

    private static final long serialVersionUID = 9030500491322269090L;

    private String symbol;

    private double bidPrice;
    private double bidSize;
    private char bidExchange;

    private double askPrice;
    private double askSize;
    private char askExchange;

    private double lastPrice;
    private double lastSize;
    private char lastExchange;

    private double volume;

    /**
     * Externalizable requires this public no-arg constructor; every field keeps its default until
     * readExternal runs.
     */
    public InstrumentPricesSnapshot() {
        /*NOP*/
    }

    public InstrumentPricesSnapshot(Quote quote, Trade trade) {
        Objects.requireNonNull(quote, "Quote must be not null");
        Objects.requireNonNull(trade, "Trade must be not null");
        // Rejects a quote and trade for different symbols, so all fields describe one instrument;
        // the quote's symbol is stored afterwards.
        if (!quote.getEventSymbol().equals(trade.getEventSymbol())) {
            throw new IllegalArgumentException(
                "Symbols do not match: Quote symbol=" + quote.getEventSymbol() + ", Trade symbol=" + trade.getEventSymbol()
            );
        }
        this.symbol = quote.getEventSymbol();
        this.bidPrice = quote.getBidPrice();
        this.bidSize = quote.getBidSizeAsDouble();
        this.bidExchange = quote.getBidExchangeCode();
        this.askPrice = quote.getAskPrice();
        this.askSize = quote.getAskSizeAsDouble();
        this.askExchange = quote.getAskExchangeCode();
        this.lastPrice = trade.getPrice();
        this.lastSize = trade.getSizeAsDouble();
        this.lastExchange = trade.getExchangeCode();
        // Volume is the trade's day volume, not the size of the last trade.
        this.volume = trade.getDayVolumeAsDouble();
    }

    public String getSymbol() {
        return symbol;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public double getBidSize() {
        return bidSize;
    }

    public char getBidExchange() {
        return bidExchange;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public double getAskSize() {
        return askSize;
    }

    public char getAskExchange() {
        return askExchange;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public double getLastSize() {
        return lastSize;
    }

    public char getLastExchange() {
        return lastExchange;
    }

    public double getVolume() {
        return volume;
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Fields go into a separate buffer first so their total byte length is known and can be
        // written ahead of the payload.
        ByteArrayOutput byteArrayOutput = new ByteArrayOutput();
        try (DataOutputStream out = new DataOutputStream(byteArrayOutput)) {
            IOUtil.writeUTFString(out, this.symbol);
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.bidPrice));
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.bidSize));
            IOUtil.writeUTFChar(out, this.bidExchange);
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.askPrice));
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.askSize));
            IOUtil.writeUTFChar(out, this.askExchange);
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.lastPrice));
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.lastSize));
            IOUtil.writeUTFChar(out, this.lastExchange);
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(this.volume));
        }
        final byte[] bytes = byteArrayOutput.toByteArray();
        // The length prefix lets the reader allocate and read exactly this record's bytes and no
        // more.
        IOUtil.writeCompactInt(objectOutput, bytes.length);
        objectOutput.write(bytes);
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // The length comes from DeserializationSecurityChecker.checkLength and sizes the buffer
        // for the payload.
        final int length = DeserializationSecurityChecker.checkLength(InstrumentPricesSnapshot.class, objectInput);
        final byte[] bytes = new byte[length];
        // readFully either fills the whole array or throws EOFException, so a truncated stream
        // fails instead of decoding partial data.
        objectInput.readFully(bytes);
        try (DataInputStream in = new DataInputStream(new ByteArrayInput(bytes))) {
            this.symbol = IOUtil.readUTFString(in);
            this.bidPrice = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            this.bidSize = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            // readUTFChar returns an int, which is cast back to the char that writeUTFChar wrote.
            this.bidExchange = (char) IOUtil.readUTFChar(in);
            this.askPrice = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            this.askSize = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            this.askExchange = (char) IOUtil.readUTFChar(in);
            this.lastPrice = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            this.lastSize = WideDecimal.toDouble(IOUtil.readCompactLong(in));
            this.lastExchange = (char) IOUtil.readUTFChar(in);
            this.volume = WideDecimal.toDouble(IOUtil.readCompactLong(in));
        }
    }

    @Override
    public String toString() {
        return "InstrumentPricesSnapshot{" +
            "symbol='" + symbol + '\'' +
            ", bidPrice=" + bidPrice +
            ", bidSize=" + bidSize +
            ", bidExchange=" + bidExchange +
            ", askPrice=" + askPrice +
            ", askSize=" + askSize +
            ", askExchange=" + askExchange +
            ", lastPrice=" + lastPrice +
            ", lastSize=" + lastSize +
            ", lastExchange=" + lastExchange +
            ", volume=" + volume +
            '}';
    }
}
