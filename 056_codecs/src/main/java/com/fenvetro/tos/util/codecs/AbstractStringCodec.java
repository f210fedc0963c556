package com.fenvetro.tos.util.codecs;

import java.util.ArrayList;
import java.util.List;

/**
 * Codec for several types to String
 * <p>
 * Codec format is next:
 * [PREFIX]{KEY1=VALUE1;KEY2=VALUE2;}, where:
 * <ul>
 * <li> PREFIX - some constant for each codec</li> <br>
 * <li> {} - wrapper to prevent wrong parsing for nested objects</li> <br>
 * <li> KEYX=VALUEX; - sequence of string with key-value pairs for each needed field separated by ';'</li>
 * </ul>
 * <p>
 * HOW TO IMPLEMENT CODEC:
 * 1) override abstract methods:
 * - getPrefix() - prefix for current codec to prevent unexpected codec usage
 * - encodeFields(StringBuilder result, T value) - encode fields of value to result
 * - decodeFields(String prefix, ParameterProcessor parameterProcessor)
 * - create new value and init from prefix and parameterProcessor
 * 2) Use ParameterX (provide correct ParameterKey-s in constructor) to extract fields from string
 *
 * @param <T> - type to encode
 */
public abstract class AbstractStringCodec<T> implements Codec<T, String> {
    private static final char OPENING_SCOPE = '{';
    private static final char CLOSING_SCOPE = '}';
    private static final char FIELD_DELIMITER = ';';

    protected abstract T decodeFields(String prefix, ParameterProcessor params);

    protected abstract void encodeFields(StringBuilder result, T value);

    protected abstract String getPrefix();

    public AbstractStringCodec() {
    }

    @Override
    public T decode(String encodeValue) {
        // Both "null" and an empty string decode to null. This mirrors encode, which writes "null"
        // for a null value.
        if (!"null".equals(encodeValue) && !encodeValue.isEmpty()) {

            int startIndex;
            final int fieldStart;
            // When the prefix is present, fields start after the first '{'. Otherwise the whole
            // string is read as fields and the prefix passed on is empty.
            if (encodeValue.startsWith(getPrefix())) {
                startIndex = encodeValue.indexOf(OPENING_SCOPE) + 1;
                fieldStart = startIndex;
            } else {
                startIndex = 0;
                fieldStart = 0;
            }

            int endIndex = encodeValue.length() - 1;
            // Only one trailing '}' is dropped, the one that closes the outer scope written by
            // encode.
            if (encodeValue.charAt(endIndex) == CLOSING_SCOPE) {
                endIndex--;
            }

            // The prefix keeps its '{'. For example, "P{A=1;}" gives the prefix "P{" and the field
            // "A=1".
            final String prefix = encodeValue.substring(0, fieldStart);
            int openedScopes = 0;
            List<String> fields = new ArrayList<>();
            int i = 0;
            for (i = startIndex; i <= endIndex; i++) {
                final char charAt = encodeValue.charAt(i);
                if (charAt == OPENING_SCOPE) {
                    openedScopes++;
                } else if (charAt == CLOSING_SCOPE) {
                    openedScopes--;
                } else if (charAt == FIELD_DELIMITER) {
                    // only top-level delimiters separate fields; nested ones belong to field values
                    if (openedScopes == 0) {
                        fields.add(encodeValue.substring(startIndex, i));
                        startIndex = i + 1;
                    }
                }
            }

            // Picks up a last field that has no ';' after it. When every field ends with ';',
            // nothing is left for this step.
            if (startIndex <= endIndex) {
                fields.add(encodeValue.substring(startIndex, endIndex + 1));
            }

            ParameterProcessor parameterProcessor = new ParameterProcessor(fields);

            return decodeFields(prefix, parameterProcessor);
        } else {
            return null;
        }

    }

    @Override
    public String encode(T value) {
        // Writes the literal "null", which decode maps back to null.
        if (value == null) {
            return "null";
        }


        StringBuilder result = new StringBuilder();
        result.append(getPrefix());
        result.append(OPENING_SCOPE);
        encodeFields(result, value);

        result.append(CLOSING_SCOPE);
        return result.toString();
    }

    /**
     * Matches only when the text before the first '{' equals the prefix exactly. A string with no
     * '{' is never accepted.
     */
    public boolean accept(String encodeValue) {
        final int startIndex = encodeValue.indexOf(OPENING_SCOPE);
        if (startIndex < 0) {
            return false;
        }
        String prefix = encodeValue.substring(0, startIndex);

        return getPrefix().equals(prefix);
    }
}
