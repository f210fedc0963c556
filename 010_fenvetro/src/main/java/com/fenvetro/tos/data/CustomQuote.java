/*
 * Custom quote definition: a Descriptor holding index, name and version, plus the code and the
 * candle aggregation period, price type and session. Serialization is written by hand: writeObject
 * and readObject move exactly five objects in the same order, with the period sent as text and
 * parsed back. updateVersion returns a copy with a new version instead of changing this object.
 */
package com.fenvetro.tos.data;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class CustomQuote implements Serializable {
    private static final long serialVersionUID = 2756044353045786667L;
    
    /**
     * Index, name and version are read through this object. The same type is what the descriptor
     * methods of the custom quotes service return.
     */
    private Descriptor info;
    private CandlePeriod aggregationPeriod;
    private CandlePrice priceType;
    private CandleSession candleSession;
    private String code;
    
    public CustomQuote(int index, String name, String code, int version, CandlePeriod aggregationPeriod, CandlePrice priceType, CandleSession candleSession) {
        this.info = new Descriptor(index, name, version);
        this.code = code;
        this.aggregationPeriod = aggregationPeriod;
        this.priceType = priceType;
        this.candleSession = candleSession;
    }
    
    @NotNull
    public String getCode() {
        return code;
    }
    
    @NotNull
    public CandlePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }
    
    @NotNull
    public CandlePrice getPriceType() {
        return priceType;
    }
    
    @NotNull
    public CandleSession getCandleSession() {
        return candleSession;
    }
    
    public int getIndex() {
        return info.index;
    }
    
    public String getName() {
        return info.name;
    } 
    
    public int getVersion() {
        return info.version;
    }

    @NotNull
    public CustomQuote updateVersion(int version) {
        // The other fields are carried over by reference; only the version differs.
        return new CustomQuote(getIndex(), getName(), code, version, aggregationPeriod, priceType, candleSession);
    }
    
    public String toString() {
        return "CustomQuote{" +
                "info=" + info +
                ", code='" + printCode() + '\'' +
                '}';
    }

    private String printCode() {
        // truncate long code values
        if (code.length() > 30) {
            // Example: a 45-character code prints its first 30 characters followed by "... <long
            // value>"; codes of 30 characters or fewer print whole.
            return code.substring(0, 30) + "... <long value>";
        }
        return code;
    }

    /**
     * There is no defaultWriteObject call, so these five objects alone form the stream; readObject
     * must read them back in this same order and with these types.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(info);
        // The period is written as its toString text, so CandlePeriod.parse must accept that text
        // when it is read back.
        out.writeObject(aggregationPeriod.toString());
        out.writeObject(priceType);
        out.writeObject(candleSession);
        out.writeObject(code);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
        info = (Descriptor) in.readObject();
        // Rebuilds the period from the text written by writeObject.
        aggregationPeriod = CandlePeriod.parse((String) in.readObject());
        priceType = (CandlePrice) in.readObject();
        candleSession = (CandleSession) in.readObject();
        code = (String) in.readObject();
    }

    /**
     * Immutable index, name and version of a quote, serializable on its own without the code.
     */
    public static class Descriptor implements Serializable {
        private static final long serialVersionUID = -2165923103844450395L;
        
        private final int index;
        private final String name;
        private final int version;

        public Descriptor(int index, String name, int version) {
            this.index = index;
            this.name = name;
            this.version = version;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "Descriptor{" +
                "index=" + index +
                ", name='" + name + '\'' +
                ", version=" + version +
                '}';
        }
    }
}
