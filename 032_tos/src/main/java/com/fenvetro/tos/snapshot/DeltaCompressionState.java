/*
 * Delta-encodes sequences of doubles as CompactInt integers over a DataInput/DataOutput pair. Each
 * State remembers its last finite value and sends only the difference from it, with DState packing
 * as Decimal ints and IState truncating to plain ints. IState is itself an IntStream, so one state
 * can pass its packed ints through another for a second round of delta coding.
 */
package com.fenvetro.tos.snapshot;

import com.fenvetro.qd.util.CompactInt;
import com.fenvetro.qd.util.Decimal;
import com.fenvetro.tos.math.TosMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DeltaCompressionState {
    public DeltaCompressionState.State PUT_KEY;
    public DeltaCompressionState.State CALL_KEY;
    public DeltaCompressionState.State CALL_OPRA;
    public DeltaCompressionState.State PUT_OPRA;
    public DeltaCompressionState.State STRIKE;

    public DeltaCompressionState(DataInput in, DataOutput out) {
        // All five states share this one stream, so their values are interleaved and must be read
        // back in the exact order they were written.
        DeltaCompressionState.IntStream intStream = new DeltaCompressionState.IntStreamImpl(in, out);

        this.PUT_OPRA = new DeltaCompressionState.IState(intStream);
        this.CALL_OPRA = new DeltaCompressionState.IState(intStream);
        this.CALL_KEY = new DeltaCompressionState.DState(intStream);
        this.PUT_KEY = new DeltaCompressionState.DState(intStream);
        // STRIKE's Decimal ints go through an IState, so successive packed strikes are sent as
        // differences of those ints.
        this.STRIKE = new DeltaCompressionState.DState(new DeltaCompressionState.IState(intStream));
    }

    public static class DState extends DeltaCompressionState.State {
        public DState(DataInput in, DataOutput out) {
            this(new DeltaCompressionState.IntStreamImpl(in, out));
        }

        public DState(DeltaCompressionState.IntStream intStream) {
            super(intStream);
        }

        public int pack(double value) {
            return Decimal.compose(value);
        }

        protected double unpack(int decimal) {
            return Decimal.toDouble(decimal);
        }
    }

    public static class IState extends DeltaCompressionState.State implements DeltaCompressionState.IntStream {
        public IState(DataInput in, DataOutput out) {
            this(new DeltaCompressionState.IntStreamImpl(in, out));
        }

        public IState(DeltaCompressionState.IntStream intStream) {
            super(intStream);
        }

        protected double unpack(int decimal) {
            return (double)decimal;
        }

        /**
         * Truncates toward zero, so a fractional difference such as 2.7 is sent as 2.
         */
        protected int pack(double value) {
            return (int)value;
        }

        /**
         * Feeding ints through write delta-codes them: 100, 105, 110 go out as 100, 5, 5.
         */
        public void writeInt(int value) throws IOException {
            this.write((double)value);
        }

        public int readInt() throws IOException {
            return (int)this.read();
        }
    }

    public interface IntStream {
        void writeInt(int value) throws IOException;

        int readInt() throws IOException;
    }

    public static class IntStreamImpl implements DeltaCompressionState.IntStream {
        private final DataOutput out;
        private final DataInput in;

        public IntStreamImpl(DataInput in, DataOutput out) {
            this.in = in;
            this.out = out;
        }

        public void writeInt(int value) throws IOException {
            CompactInt.writeInt(this.out, value);
        }

        public int readInt() throws IOException {
            return CompactInt.readInt(this.in);
        }
    }

    public abstract static class State {
        /**
         * Null before the first value and after a non-finite one; in both cases the next value is
         * sent whole rather than as a delta.
         */
        private Double prevValue;
        private DeltaCompressionState.IntStream intStream;

        protected State() {
            this((DeltaCompressionState.IntStream)null);
        }

        protected State(DeltaCompressionState.IntStream intStream) {
            this.intStream = intStream;
        }

        protected abstract double unpack(int packed);

        protected abstract int pack(double value);

        public void write(double value) throws IOException {
            // Example: writing 10.5 then 10.75 sends 10.5 whole and then the difference 0.25.
            if(isGoodForDelta(value) && this.prevValue != null) {
                this.intStream.writeInt(this.pack(value - this.prevValue));
                this.prevValue = value;
            } else if(isGoodForDelta(value)) {
                this.intStream.writeInt(this.pack(value));
                this.prevValue = value;
            } else {
                this.intStream.writeInt(this.pack(value));
                this.prevValue = null;
            }

        }

        public double read() throws IOException {
            double value = this.unpack(this.intStream.readInt());
            if(isGoodForDelta(value) && this.prevValue != null) {
                // Adds the previous value back, e.g. 10.5 plus 0.25 gives 10.75, then rounds with
                // TosMath.round6; that result becomes the base for the next read.
                value = TosMath.round6(value + this.prevValue);
                this.prevValue = value;
            } else if(isGoodForDelta(value)) {
                this.prevValue = value;
            } else {
                this.prevValue = null;
            }

            return value;
        }
    }

    private static boolean isGoodForDelta(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
