/*
 * Flattens an object graph into an ordered map of dotted paths to strings. Only classes added
 * through SerializerFactory.registerClass are walked field by field with reflection, inherited
 * fields included. Any other non-null value becomes one entry holding its toString under the
 * context. Each field value is routed to an indexed walk, a flat map copy, a per-class serializer,
 * a recursive walk, or a name, id or toString rendering.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.audit.filters.TypeName;
import com.fenvetro.tos.audit.serialization.NonAuditableField;
import com.fenvetro.tos.enums.KeyId;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultSerializer implements Serializer<Object> {
    /**
     * Joins path segments in every key this class builds.
     */
    public static final char SEPARATOR = '.';

    @Override
    public Map<String, String> serialize(String context, Object o) {
        if (o == null) {
            return Collections.emptyMap();
        } else {
            // Keeps entries in the order fields are gathered, subclass fields before superclass
            // ones; a later duplicate key overwrites an earlier one.
            Map<String, String> result = new LinkedHashMap<>();

            Class<?> c = o.getClass();
            if (SerializerFactory.isRegistered(c)) {
                List<Field> fields = getAllFields(new ArrayList<>(), c);
                for (Field field : fields) {
                    // Static fields and fields marked NonAuditableField never appear in the
                    // output.
                    if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(NonAuditableField.class)) {
                        continue;
                    }
                    // Needed to read private fields; a failed read is rethrown unchecked, naming
                    // the object and field.
                    field.setAccessible(true);
                    Object objectField;

                    try {
                        objectField = field.get(o);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(
                                "Cannot serialize object:" + o + " due to reflection exception on field:" + field, e);
                    }

                    // A null field adds no key at all, so a missing key records null.
                    if (objectField == null) {
                        continue;
                    }

                    // Elements get 1-based indexes: a field items with two elements under context
                    // order yields keys order.items.1 and order.items.2, each element serialized
                    // recursively, so a null element adds nothing.
                    if (Iterable.class.isInstance(objectField)) {
                        int i = 0;
                        String iterableContext = context + SEPARATOR + field.getName() + SEPARATOR;
                        for (Object item : (Iterable<?>) objectField) {
                            i++;
                            result.putAll(serialize(iterableContext + i, item));
                        }
                    } else if (objectField.getClass().isArray()) {
                        String iterableContext = context + SEPARATOR + field.getName() + SEPARATOR;
                        for (int i = 0; i < Array.getLength(objectField); i++) {
                            result.putAll(serialize(iterableContext + (i + 1), Array.get(objectField, i)));
                        }
                    } else if (Map.class.isInstance(objectField)) {
                        String iterableContext = context + SEPARATOR + field.getName() + SEPARATOR;
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) objectField).entrySet()) {
                            result.put(iterableContext + entry.getKey().toString(), entry.getValue().toString());
                        }
                    } else {
                        // Looks up the exact class only, ignoring interfaces, so for example a
                        // false Boolean field adds no key.
                        Serializer<Object> serializer =
                                (Serializer<Object>) SerializerFactory.getRegisteredSerializer(objectField.getClass());

                        if (serializer != null) {
                            result.putAll(serializer.serialize(context + SEPARATOR + field.getName(), objectField));
                        } else if (SerializerFactory.isRegistered(objectField.getClass())) {
                            result.putAll(serialize(context + SEPARATOR + field.getName(), objectField));
                        } else if (objectField instanceof Enumerable) {
                            result.put(context + SEPARATOR + field.getName(), ((Enumerable) objectField).name());
                        } else if (objectField instanceof KeyId) {
                            result.put(context + SEPARATOR + field.getName(),
                                    ((KeyId) objectField).getId().toString());
                        } else if (objectField instanceof Enum) {
                            result.put(context + SEPARATOR + field.getName(), ((Enum<?>) objectField).name());
                        } else {
                            result.put(context + SEPARATOR + field.getName(), objectField.toString());
                        }
                    }
                }
            } else {
                result.put(context, o.toString());
            }

            return result;
        }
    }

    public static String generateLabel(String context, String simpleName) {
        return context + SEPARATOR + simpleName;
    }

    /**
     * Removes the first match of the type code followed by any one character, e.g. code order and
     * key order.total give total.
     */
    public static String extractName(TypeName type, String key) {
        return key.replaceFirst(type.getCode() + ".", "");
    }

    /**
     * Adds the declared fields of the class, then of each superclass in turn, into one shared
     * list.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        Collections.addAll(fields, type.getDeclaredFields());
        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }
}
