/*
 * Turns domain objects into json.simple-friendly lists and maps for logging, and pulls typed
 * values out of parsed json text. The *ToJson helpers take caller-supplied converter functions and
 * treat a null input as empty. logObject wraps one converted object under a name and passes the
 * serialized string to a logging callback. The parse and unpack methods run JSONValue parsing,
 * look up keys and cast the results. Most of them report bad input as IllegalArgumentException,
 * while parse logs and returns null.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class JsonUtil {

    private JsonUtil() {
        // static class
    }

    /**
     * Exceptions from the supplier, the serialization or logObject itself all go to logError
     * instead of propagating, and a null object logs nothing; for example, objectName "rule" gives
     * "prefix {"rule":...}".
     */
    public static void logObject(String objectName, String logPrefix, Supplier<Object> toJson, Consumer<String> logObject, BiConsumer<String, Throwable> logError) {
        try {
            Object obj = toJson.get();
            if (obj != null) {
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put(objectName, obj);
                logObject.accept(logPrefix + " " + JSONValue.toJSONString(jsonMap));
            }
        } catch (Exception e) {
            logError.accept(logPrefix + " Failed to log object", e);
        }
    }

    public static <T> List<Object> collectionToJson(Collection<T> collection, Function<T, Object> toJson) {
        return Optional.ofNullable(collection)
                .orElse(Collections.emptyList())
                .stream()
                .map(toJson::apply)
                .collect(Collectors.toList());
    }
    
    /**
     * Arrays.asList wraps the array as a list view, and a null array becomes an empty list.
     */
    public static <T> List<Object> arrayToJson(T[] array, Function<T, Object> toJson) {
        return collectionToJson(Optional.ofNullable(array).map(Arrays::asList).orElse(Collections.emptyList()), toJson);
    }
    
    /**
     * Each element becomes its own single-entry map, so title "Rule" with id 7 gives key "Rule
     * #7", a null id gives "Rule #", and a null collection gives an empty list.
     */
    public static <T, I> List<Object> collectionToJson(Collection<T> collection, String title, Function<T, I> getId, Function<T, Object> toJson) {
        List<Object> list = new ArrayList<>();
        if (collection != null) {
            for (T element : collection) {
                Map<String, Object> map = new HashMap<>();
                I id = getId.apply(element);
                map.put(title + " #" + (id != null ? id : ""), toJson.apply(element));
                list.add(map);
            }
        }
        return list;
    }

    public static <K, V> List<Object> mapToJson(Map<K, V> map, Function<K, Object> keyToJson, Function<V, Object> valueToJson) {
        return Optional.ofNullable(map)
                .orElse(Collections.emptyMap())
                .entrySet()
                .stream()
                .map(entry -> {
                    // LinkedHashMap keeps "Key" before "Value" in the serialized output, and
                    // entries follow the source map's iteration order.
                    Map<String, Object> jsonMap = new LinkedHashMap<>();
                    jsonMap.put("Key", keyToJson.apply(entry.getKey()));
                    jsonMap.put("Value", valueToJson.apply(entry.getValue()));
                    return jsonMap;
                })
                .collect(Collectors.toList());
    }
    
    public static <T> Object toOptionalJson(T obj, Function<T, Object> toJson) {
        // toJson is never called for a null obj.
        return Optional.ofNullable(obj).map(toJson).orElse(null);
    }
    
    public static String unpackAttribute(JSONObject obj, @NonNls String key) {
        return unpackAttribute(obj, key, String.class);
    }

    /**
     * Extract attribute from json and cast it to the type.
     */
    public static <T> T unpackAttribute(JSONObject obj, @NonNls String key, Class<T> c) {
        // int.class maps to Integer.class so a primitive request can match a boxed value, while
        // non-primitive classes come back unchanged.
        Class<?> wrapperType = ClassUtils.primitiveToWrapper(c);
        Object value = obj.get(key);
        // A missing key or json null yields null only for reference types, and for a primitive
        // type it falls through to the exception.
        if (value == null && !c.isPrimitive()) {
            return null;
        }
        // json.simple parses integers as Long, so asking for int.class or Integer.class on a
        // number throws here, while long.class passes.
        if (value == null || !(c.isAssignableFrom(value.getClass()) || wrapperType.isAssignableFrom(value.getClass()))) {
            throw new IllegalArgumentException("Can not parse attribute " + key + " from json response");
        }
        //noinspection unchecked
        return (T) value;
    }

    public static <T> Stream<T> unpackJsonArray(String json, Function<JSONObject, T> constructor ) {
        // A null or "" input gives an empty stream without parsing.
        if (StringUtils.isEmpty(json)) {
            return Stream.empty();
        }
        try {
            Object jsonObject = JSONValue.parseWithException(json);
            if (!(jsonObject instanceof JSONArray)) {
                throw new IllegalArgumentException("Unexpected json response is not a json array: " + json);
            }
            JSONArray arr = (JSONArray) jsonObject;
            // The mapping is lazy, so constructor runs and a non-object element throws
            // ClassCastException only when the stream is consumed.
            Stream<Object> stream = arr.stream();
            return stream.map(o -> (JSONObject)o)
                .map(constructor);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Malformed json response: " + json);
        }
    }
    
    
    /**
     * Parses json string using json.simple library.
     * Returns null for empty input or when the input is not a valid json object.
     */
    public static JSONObject parse(String json, Logging log) {

        // A null or "" input returns null without logging.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        JSONObject jsonObject;
        try {
            // Valid json that is not an object, such as an array, fails this cast and is handled
            // like a parse error, while the text "null" parses to null and is returned without
            // logging.
            jsonObject = (JSONObject) JSONValue.parseWithException(json);
        } catch (ParseException | ClassCastException e) {
            log.error("Couldn't parse object: " + json, e);
            return null;
        }

        return jsonObject;
    }
    
    public static <T> T parseAttribute(String output, String name, Class<T> type) {
        // This throws ClassCastException when the attribute's parsed type differs, for example
        // Long versus Integer.
        return type.cast(parseObject(output, name));
    }

    public static <T> List<T> parseAttributeArray(String output, String name, Class<T> type) {
        Object attribArray = parseObject(output, name);
        if (!(attribArray instanceof JSONArray)) {
            throw new IllegalArgumentException("Not an attribute array : " + name);
        }
        //noinspection unchecked
        return (List<T>) ((JSONArray) attribArray).stream().map(type::cast).collect(Collectors.toList());
    }

    private static Object parseObject(String output, String name) {
        try {
            Object obj = JSONValue.parseWithException(output);
            // For a top-level array only the first element is searched. An empty array throws
            // IndexOutOfBoundsException, and any other top-level value throws ClassCastException.
            JSONObject jsonObj = (obj instanceof JSONObject) ? (JSONObject) obj : (JSONObject) ((JSONArray) obj).get(0);
            Object attribObj = jsonObj.get(name);
            // A json null value is treated the same as a missing key.
            if (attribObj == null) {
                throw new IllegalArgumentException("Missing attribute in Json : " + name);
            }
            return attribObj;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Malformed json response: " + output);
        }
    }
}
