/*
 * Converts PatternScanModel objects to and from JSON through one shared Gson instance, exposed as
 * INSTANCE. The Gson is configured once in the private constructor with adapters for
 * ClassicPatternName and TimeFrame, so serializeScan and deserializeScan apply the same rules.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.PatternNameGsonAdapter;
import com.fenvetro.toschart.patterns.model.PatternScanModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PatternScanModelSerializerJson {
    public static final PatternScanModelSerializerJson INSTANCE = new PatternScanModelSerializerJson();

    private final Gson serializer;

    private PatternScanModelSerializerJson() {
        serializer = createGsonBuilder().create();
    }

    private static GsonBuilder createGsonBuilder() {
        // Non-primitive map keys are written as key/value arrays rather than through toString, and
        // NaN or infinite values are written instead of making Gson throw.
        return new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(ClassicPatternName.class, new PatternNameGsonAdapter())
            .registerTypeAdapter(TimeFrame.class, new TimeFrameAdapter());
    }

    public String serializeScan(PatternScanModel scan) {
        return serializer.toJson(scan, PatternScanModel.class);
    }

    public PatternScanModel deserializeScan(String serializedScan) {
        return serializer.fromJson(serializedScan, PatternScanModel.class);
    }


    /**
     * Stores a TimeFrame as {"code": its toString()} and reads it back with TimeFrame.parse, so
     * parse must accept whatever toString yields.
     */
    private static class TimeFrameAdapter implements JsonDeserializer<TimeFrame>, JsonSerializer<TimeFrame> {

        @Override
        public JsonElement serialize(TimeFrame src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject result = new JsonObject();

            final String serializedTimeFrame = src.toString();
            result.addProperty("code", serializedTimeFrame);

            return result;
        }

        @Override
        public TimeFrame deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();

            // If the element is not an object, getAsJsonObject throws IllegalStateException; if
            // "code" is absent, getAsJsonPrimitive returns null and this line throws
            // NullPointerException.
            final String serializedTimeFrame = jsonObject.getAsJsonPrimitive("code").getAsString();
            return TimeFrame.parse(serializedTimeFrame);
        }
    }
}
