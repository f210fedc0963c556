package com.fenvetro.tos.ui.user.config;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

public class EncodedNode<T> extends SimpleNode<T> {

    private final Function<T, String> encoder;
    private final Function<String, T> decoder;

    public EncodedNode(@NonNls String name, T defValue, Function<T, String> encoder, Function<String, T> decoder) {
        super(name, defValue);
        this.encoder = encoder;
        this.decoder = decoder;
    }

    @Override
    protected String encode(T value) {
        // Null is stored as null and never reaches the encoder.
        return value == null ? null : encoder.apply(value);
    }

    @Override
    protected T decode(String value) {
        // Null text yields the default; exceptions thrown by the decoder propagate to the caller.
        return value == null ? defValue : decoder.apply(value);
    }

}
