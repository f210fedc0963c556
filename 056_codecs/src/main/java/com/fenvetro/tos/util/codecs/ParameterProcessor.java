package com.fenvetro.tos.util.codecs;

/**
 * ParameterProcessor over a list of arguments in the form KEY=VALUE.
 * Method {@link #getValue(ParameterKey, Object)} retrieves value from the arguments using defaultValue in case if
 * value was missing. In case when multiple values were provided for the same KEY, only the first one is returned.
 * Method {@link #getMandatoryValue(ParameterKey)} does the same as {@link #getValue(ParameterKey, Object)} getValue but throws
 * IAE if value for key was not defined.
 * An argument matches a key if its KEY equals, ignoring case, either key.getParameter() or key.getShorthand().
 */
public class ParameterProcessor {
    public static final char SEPARATOR = '=';
    private final Iterable<String> arguments;


    public ParameterProcessor(Iterable<String> arguments) {
        // The arguments are iterated again on every lookup, so the Iterable must support repeated
        // iteration.
        this.arguments = arguments;
    }

    /**
     * Fetch value for provided argument, if no value provided, returns {@code null}. See {@link #getValue(ParameterKey, Object)}
     * for more details.
     *
     * @param key parameter key we are looking value for
     * @return parameter value
     */
    public <T> T getValue(ParameterKey<T> key) {
        return getValue(key, null);
    }

    /**
     * Returns value provided in arguments. Arguments should be in form key1=value1.
     * Returns defaultValue if there is no such key provided in arguments
     *
     * @param key key for argument
     * @return value decoded by codec
     */
    public <T> T getValue(ParameterKey<T> key, T defaultValue) {
        return doGet(key, defaultValue);
    }


    /**
     * Return value for provided argument, if no value provided, throws IAE exception
     *
     * @param key parameter key we are looking value for
     * @return parameter value
     */
    public <T> T getMandatoryValue(ParameterKey<T> key) {
        // A value that decodes to null is rejected just like an absent key.
        T result = doGet(key, null);
        if (result == null) {
            throw new IllegalArgumentException("Value for <" + key + "> parameter not provided.");
        }
        return result;
    }


    /**
     * Return one value from the group. If none of keys from group was provided or more than one - IAE exception is thrown
     *
     * @param group group to search value in
     * @return key of the single value present from group
     */
    public ParameterKey<?> getMandatorySingle(ParameterGroup group) {
        ParameterKey<?> result = null;
        for (ParameterKey<?> key : group.getKeys()) {
            final boolean isPresent = doGet(key, null) != null;
            if (isPresent) {
                // A second present key fails at once, and the message names both keys.
                if (result != null) {
                    throw new IllegalArgumentException("Arguments <" + result + "> and <" + key + "> can not be used together");
                }
                result = key;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException("One of arguments from " + group.getKeys() + " should be provided");
        }

        return result;
    }


    /**
     * Always writes the full parameter name, never the shorthand. The value ends with ';', which
     * AbstractStringCodec.decode splits fields on.
     */
    public static <T> StringBuilder encodeValue(StringBuilder sb, ParameterKey<T> key, T value) {
        return sb.append(key.getParameter())
                .append(SEPARATOR)
                .append(key.encode(value))
                .append(';');
    }

    /**
     * Splits on the first '=' only, so a value may itself contain '='. Arguments without '=' are
     * skipped. The first matching argument wins.
     */
    private <T> T doGet(ParameterKey<T> key, T defaultValue) {
        for (String argument : arguments) {
            int pos = argument.indexOf(SEPARATOR);

            if (pos >= 0) {
                String argKey = argument.substring(0, pos);
                if (argKey.equalsIgnoreCase(key.getParameter()) || argKey.equalsIgnoreCase(key.getShorthand())) {
                    String value = argument.substring(pos + 1);
                    // Returns whatever the codec yields, including null, without falling back to
                    // defaultValue. A present key whose value decodes to null therefore looks
                    // absent to the mandatory checks.
                    return key.decode(value);
                }
            }
        }
        return defaultValue;
    }

}
