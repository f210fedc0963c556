/*
 * Rebuilds typed values from strings held in flat string maps. setField writes one reflected
 * field, and deserealizeField picks a converter from a fixed, ordered list by the target class.
 * deserealizeMap and getCollectionValuesByOrdinal pull map and indexed-collection entries out of a
 * flat key/value map by key shape. The converters cover doubles, ints, booleans, strings, enums
 * and Enumerable types; any other target class yields null.
 */
package com.fenvetro.tos.audit.serialization;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.enums.KeyId;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeserializationUtils {
    private DeserializationUtils() {
    }

    public static void setField(Object owner, String fieldName, String fieldValue) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at fields declared on this exact class, not inherited ones;
        // setAccessible lets private and final instance fields be written.
        Class<?> ownerClass = Class.forName(owner.getClass().getCanonicalName());
        Field field = ownerClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(owner, deserealizeField(field.getType(), fieldValue));
    }

    @SuppressWarnings({"unchecked"})
    public static <T> T deserealizeField(Class<T> fieldClass, String fieldValue) {
        T result = null;
        // The first converter in DESERIALIZERS order that accepts the class wins; if none does,
        // e.g. for a long field, null is returned.
        for (int i = 0; i < DESERIALIZERS.length; i++) {
            if (DESERIALIZERS[i].isApplicableFor(fieldClass))
                return (T) DESERIALIZERS[i].deserializeField(fieldClass, fieldValue);
        }
        return result;
    }

    public static <K, V> Map<K, V> deserealizeMap(Class<K> keyClass, Class<V> valueClass, Map<String, String> values, String mapName) {
        Map<K, V> result = new HashMap<>();
        for (Map.Entry<String, String> keyValueEntry : values.entrySet()) {
            if (keyValueEntry.getKey().startsWith(mapName)) {
                // The key is the text between the first and second dots, e.g. "limits.ABC" gives
                // "ABC" and "limits.A.B" gives "A"; a matching key with no dot throws
                // ArrayIndexOutOfBoundsException.
                String keyValue = keyValueEntry.getKey().split("\\.")[1];
                K deserealizedKey = deserealizeField(keyClass, keyValue);

                String value = keyValueEntry.getValue();
                V deserealizedValue = deserealizeField(valueClass, value);
                // Keys that convert to equal values overwrite each other, keeping the one seen
                // last in the map's iteration order.
                result.put(deserealizedKey, deserealizedValue);
            }
        }
        return result;
    }

    /**
     * Group 1 of the pattern must capture decimal digits (else NumberFormatException) and group 2
     * the sub-key; e.g. with group 1 capturing 2 and group 2 capturing "name" for some key, the
     * value lands in result[2]["name"], and the TreeMap keeps ordinals ascending.
     */
    public static TreeMap<Integer, Map<String, String>> getCollectionValuesByOrdinal(Pattern p, Map<String, String> keyValueMap) {
        TreeMap<Integer, Map<String, String>> result = new TreeMap<>();
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            Matcher m = p.matcher(entry.getKey());
            if (m.matches()) {
                int ordinal = Integer.parseInt(m.group(1));
                String substitutedKey = m.group(2);
                String value = entry.getValue();
                Map<String, String> valuesForOrdianl = result.get(ordinal);
                if (valuesForOrdianl == null)
                    result.put(ordinal, valuesForOrdianl = new HashMap<String, String>());
                valuesForOrdianl.put(substitutedKey, value);
            }
        }

        return result;
    }


    /**
     * A converter claims classes through isApplicableFor and is only called with classes it
     * accepted.
     */
    interface Deserializer<T> {

        T deserializeField(Class<T> fieldClass, String fieldValue);

        boolean isApplicableFor(Class<?> clazz);
    }

    private static final Deserializer<Double> DOUBLE_DESERIALIZER = new Deserializer<Double>() {
        @Override
        public Double deserializeField(Class<Double> fieldClass, String fieldValue) {
            return Double.valueOf(fieldValue);
        }

        @Override
        public boolean isApplicableFor(Class<?> clazz) {
            // Both the wrapper and the primitive class match, so double fields are handled too;
            // Double.valueOf throws NumberFormatException on bad text.
            return Double.class.isAssignableFrom(clazz) || double.class.isAssignableFrom(clazz);
        }
    };

    private static final Deserializer<Integer> INTEGER_DESERIALIZER = new Deserializer<Integer>() {
        @Override
        public Integer deserializeField(Class<Integer> fieldClass, String fieldValue) {
            // Throws NumberFormatException for non-integer text such as "1.5" or "".
            return Integer.parseInt(fieldValue);
        }

        @Override
        public boolean isApplicableFor(Class<?> clazz) {
            return Integer.class.isAssignableFrom(clazz) || int.class.isAssignableFrom(clazz);
        }
    };

    private static final Deserializer<Boolean> BOOLEAN_DESERIALIZER = new Deserializer<Boolean>() {
        @Override
        public Boolean deserializeField(Class<Boolean> fieldClass, String fieldValue) {
            // Any text other than "true" in any case, including null, gives false.
            return Boolean.parseBoolean(fieldValue);
        }

        @Override
        public boolean isApplicableFor(Class<?> clazz) {
            return Boolean.class.isAssignableFrom(clazz) || boolean.class.isAssignableFrom(clazz);
        }
    };

    private static final Deserializer<String> STRING_DESERIALIZER = new Deserializer<String>() {
            @Override
            public String deserializeField(Class<String> fieldClass, String fieldValue) {
            return fieldValue;
        }

        @Override
        public boolean isApplicableFor(Class<?> clazz) {
            return String.class.isAssignableFrom(clazz);
        }
    };

    private static final Deserializer<Object> ENUM_DESERIALIZER = new Deserializer<Object>() {


        // Static factory names tried in this order; the first one that exists with a single String
        // parameter is used.
        private final String[] enumCreatorMethodNames = new String[]{"find", "parseString"};

        @SuppressWarnings({"unchecked"})
        @Override
        public Object deserializeField(Class<Object> fieldClass, String fieldValue) {
            Object deserialized = null;
            try {
                Object[] enumConstants = fieldClass.getEnumConstants();
                // Classes with no enum constants, such as Enumerable implementations that are not
                // enums, are built through a public static factory method instead.
                if (enumConstants == null || enumConstants.length == 0) {
                    // think it is enumerable.
                    Method findMethod = null;
                    for (String method : enumCreatorMethodNames) {
                        try {
                            findMethod = fieldClass.getMethod(method, String.class);
                            break;
                        } catch (NoSuchMethodException e) {
                            continue;
                        }
                    }
                    if (findMethod != null) {
                        // invoke with a null target works only for static methods; exceptions
                        // thrown inside the factory are caught below and give null.
                        deserialized = findMethod.invoke(null, fieldValue);
                    }
                    return deserialized;
                }

                // Constants implementing KeyId match on their id, others on their enum name, e.g.
                // "BUY" matches BUY; no match leaves the result null.
                for (Object constant : enumConstants) {
                    //check if enum is KeyId
                    if (constant instanceof KeyId) {
                        if (((KeyId) constant).getId().equals(fieldValue)) {
                            deserialized = constant;
                            break;
                        }
                    } else if (((Enum<?>) constant).name().equals(fieldValue)) {
                        deserialized = constant;
                        break;
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                //ignored
            }
            return deserialized;
        }

        @Override
        public boolean isApplicableFor(Class<?> clazz) {
            return Enumerable.class.isAssignableFrom(clazz) || Enum.class.isAssignableFrom(clazz);
        }
    };

    /**
     * Order matters only in that the first applicable entry wins; the applicability tests of these
     * five do not overlap.
     */
    private static final Deserializer[] DESERIALIZERS = new Deserializer[]{
            DOUBLE_DESERIALIZER,
            INTEGER_DESERIALIZER,
            BOOLEAN_DESERIALIZER,
            STRING_DESERIALIZER,
            ENUM_DESERIALIZER
    };
}
