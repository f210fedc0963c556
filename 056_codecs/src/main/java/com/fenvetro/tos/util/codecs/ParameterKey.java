package com.fenvetro.tos.util.codecs;

/**
 * The ParameterKey represents some name for value in the list of arguments.
 * It encapsulates logic of encoding and decoding the value with the provided codec.
 *
 * @param <T> type of parameter
 */
public class ParameterKey<T> {
    private final String key;
    private final String shorthand;
    private final Codec<T, String> codec;

    /**
     * Creates a ParameterKey with a codec for encoding and decoding its value.
     *
     * @param parameter name of parameter
     * @param shorthand abbreviated name for parameter
     * @param codec     responsible for parsing string value to required type
     */
    public ParameterKey(String parameter, String shorthand, Codec<T, String> codec) {
        this.key = parameter;
        this.shorthand = shorthand;
        this.codec = codec;
    }

    /**
     * Return parameter key
     *
     * @return some string name of parameter
     */
    public String getParameter() {
        return key;
    }

    /**
     * Return parameter shorthand which is used as shorthand of parameter name
     *
     * @return some string name of parameter
     */
    public String getShorthand() {
        return shorthand;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParameterKey<?> that = (ParameterKey<?>) o;

        // Keys are equal only when name, shorthand and codec all match. Codecs are compared with
        // their own equals, which for the anonymous codecs in SimpleCodecs is identity.
        return key.equals(that.key) && shorthand.equals(that.shorthand) && codec.equals(that.codec);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal keys get equal hashes.
        int result = key.hashCode();
        result = 31 * result + shorthand.hashCode();
        result = 31 * result + codec.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ParameterKey{" +
                "key='" + key + '\'' +
                ", shorthand='" + shorthand + '\'' +
                ", codec='" + codec + '\'' +
                '}';
    }

    /**
     * Using codec to parse string to object
     *
     * @param key parameter value to parse
     * @return parse object
     */
    protected T decode(String key) {
        // Malformed or "null" text is handled entirely by the codec. This layer adds no checks.
        return codec.decode(key);
    }

    /**
     * Gives the VALUE part that ParameterProcessor.encodeValue writes after KEY=.
     */
    protected String encode(T value) {
        return codec.encode(value);
    }
}
