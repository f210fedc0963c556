package com.fenvetro.tos.data.mrp;

import com.fenvetro.io.IOUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A common abstract class for margin profile overrides of various types.
 * Each of them has a symbol the override is for.
 */
public abstract class AbstractMarginProfileOverride implements Externalizable {

    protected String symbol;

    /**
     * Externalizable creates the object through this constructor and then fills it with
     * readExternal().
     */
    protected AbstractMarginProfileOverride() {
        // for Externalizable
    }

    protected AbstractMarginProfileOverride(String symbol) {
        this.symbol = symbol;
    }


    protected void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        IOUtil.writeUTFString(out, symbol);
    }

    /**
     * Subclasses that add fields must call this first and read their fields in the order
     * writeExternal writes them.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        symbol = IOUtil.readUTFString(in);
    }

}
