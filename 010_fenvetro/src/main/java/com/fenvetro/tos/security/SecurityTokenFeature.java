/*
 * Enumerates token features, each bound to the type its value must have; checkValue reports a
 * mismatch as a message and convert either casts or throws.
 */
package com.fenvetro.tos.security;

public enum SecurityTokenFeature {
    EXPIRATION(Number.class),
    SESSION_ID_TO_USE(CharSequence.class),
    USER_ID(Integer.class),
    ;

    private final Class<?> targetValueType;

    SecurityTokenFeature(Class<?> valType) {
        targetValueType = valType;
    }

    /**
     * Returns null when the value is an instance of the target type or one of its subtypes,
     * otherwise an error text; e.g. USER_ID accepts Integer 5 but rejects Long 5L, and EXPIRATION
     * accepts both.
     */
    public String checkValue(Object value) {
      if (value == null) {
          return String.format("Can't convert given value to the target type (%s). Reason: given value is null", targetValueType);
      }

      if (targetValueType.isAssignableFrom(value.getClass())) {
          return null;
      }

      return String.format(
          "Can't convert given value of type '%s' (%s) to the target type (%s). Reason: there is no IS-A relation between them",
          value.getClass(), value, targetValueType
      );
    }

    @SuppressWarnings("unchecked")
    public <T> T convert(Object value) throws IllegalArgumentException {
        String error = checkValue(value);
        if (error == null) {
            return (T) value;
        }
        throw new IllegalArgumentException(error);
    }

    public Class<?> getValueType() {
        return targetValueType;
    }
}
