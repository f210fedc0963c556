/*
 * Names one setting and its default value; subclasses store it into and read it from Preferences.
 * The static factories build SimpleNode codecs for strings, boxed numbers, booleans, enums,
 * CandlePrice, KeyId values, custom encoder/decoder pairs and lists. Overloads without a default
 * use false for booleans, zero for numbers, an empty list for lists and null otherwise.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.enums.KeyId;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public abstract class Node<T> {

    protected static final Logger log = Logger.getLogger(Node.class.getSimpleName());

    protected final String name;
    /**
     * Not final: setDefValue can replace the default after construction.
     */
    protected T defValue;

    protected Node(@NonNls String name, T defValue) {
        this.name = name;
        this.defValue = defValue;
    }

    protected Node(@NonNls String name) {
        this(name, null);
    }

    public String getName() {
        return name;
    }

    public void setDefValue(T newDefValue) {
        defValue = newDefValue;
    }

    public T getDefValue() {
        return defValue;
    }

    public abstract void put(Preferences prefs, T value);

    public abstract T get(Preferences prefs, T value);

    public static SimpleNode<String> ofString(@NonNls String name, String defValue) {
        return new EncodedNode<>(name, defValue, Function.identity(), Function.identity());
    }

    public static SimpleNode<String> ofString(@NonNls String name) {
        return ofString(name, null);
    }

    public static SimpleNode<Boolean> ofBoolean(@NonNls String name, Boolean defValue) {
        // Stored as "true"/"false"; Boolean.valueOf gives true only for "true", ignoring case, and
        // false for any other text.
        return new EncodedNode<>(name, defValue, b -> Boolean.toString(b), Boolean::valueOf);
    }

    public static SimpleNode<Boolean> ofBoolean(@NonNls String name) {
        return ofBoolean(name, false);
    }

    public static SimpleNode<Integer> ofInteger(@NonNls String name, Integer defValue) {
        // Integer.valueOf throws NumberFormatException for non-numeric text; the same holds for
        // the long, double and float decoders.
        return new EncodedNode<>(name, defValue, i -> Integer.toString(i), Integer::valueOf);
    }

    public static SimpleNode<Integer> ofInteger(@NonNls String name) {
        return ofInteger(name, 0);
    }

    public static SimpleNode<Long> ofLong(@NonNls String name, Long defValue) {
        return new EncodedNode<>(name, defValue, l -> Long.toString(l), Long::valueOf);
    }

    public static SimpleNode<Long> ofLong(@NonNls String name) {
        return ofLong(name, 0L);
    }

    public static SimpleNode<Double> ofDouble(@NonNls String name, Double defValue) {
        return new EncodedNode<>(name, defValue, d -> Double.toString(d), Double::valueOf);
    }

    public static SimpleNode<Double> ofDouble(@NonNls String name) {
        return ofDouble(name, 0.0d);
    }

    public static SimpleNode<Float> ofFloat(@NonNls String name, Float defValue) {
        return new EncodedNode<>(name, defValue, d -> Float.toString(d), Float::valueOf);
    }

    public static SimpleNode<Float> ofFloat(@NonNls String name) {
        return ofFloat(name, 0.0f);
    }

    public static SimpleNode<CandlePrice> ofCandlePrice(@NonNls String name, CandlePrice defValue) {
        return new EncodedNode<>(name, defValue, CandlePrice::toString, CandlePrice::parse);
    }

    public static SimpleNode<CandlePrice> ofCandlePrice(@NonNls String name) {
        return ofCandlePrice(name, null);
    }

    public static <T extends Enum<T>> SimpleNode<T> ofEnum(@NonNls String name, T defValue, Class<T> clazz) {
        // Stored by constant name; Enum.valueOf is case-sensitive and throws
        // IllegalArgumentException for unknown names.
        return new EncodedNode<>(name, defValue, T::name, v -> Enum.valueOf(clazz, v));
    }

    public static <T extends Enum<T>> SimpleNode<T> ofEnum(@NonNls String name, Class<T> clazz) {
      return ofEnum(name, null, clazz);
    }

    public static <U, T extends KeyId<U>> SimpleNode<T> ofKeyId(SimpleNode<U> node, T defValue,
        Function<U, T> decoder) {
        // Stores the id through the inner node's codec under that node's name, e.g. an ofInteger
        // inner node stores a key with id 5 as "5"; decoder maps the decoded id back to a key.
        return new EncodedNode<>(node.getName(), defValue, v -> node.encode(v.getId()), s -> decoder.apply(node.decode(s)));
    }

    public static <T> SimpleNode<T> withCodecs(@NonNls String name, T defValue, Function<T, String> encoder,
        Function<String, T> decoder) {
        return new EncodedNode<>(name, defValue, encoder, decoder);
    }

    public static <T> SimpleNode<T> withCodecs(@NonNls String name, Function<T, String> encoder, Function<String, T> decoder) {
      return withCodecs(name, null, encoder, decoder);
    }

    public static <T, U> SimpleNode<T> withCodecs(SimpleNode<U> node, Function<T, U> encoder, Function<U, T> decoder) {
       // Chains conversions: T to U with encoder, then to text with the node's codec, and back in
       // reverse order; the node's name is reused and the default is null.
       return withCodecs(node.getName(), null, i -> node.encode(encoder.apply(i)), s -> decoder.apply(node.decode(s)));
    }

    public static <K> SimpleNode<List<K>> list(SimpleNode<K> node, List<K> defValue, String separator){
        // The list takes the element node's name; the element node serves only as a codec.
        return new ListNode<>(node.getName(), defValue, node, separator);
    }

    public static <K> SimpleNode<List<K>> list(SimpleNode<K> node, String separator) {
        // Default is Collections.emptyList(), which cannot be modified.
        return list(node, Collections.emptyList(), separator);
    }
}
