// Stand-in for the chart engine (com.fenvetro.toschart): how a pattern name is written in JSON.
package com.fenvetro.toschart.patterns.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a pattern name as the string of its constant's name and reads it back; a string that names
 * no pattern fails with {@link JsonParseException}.
 */
public class PatternNameGsonAdapter implements JsonSerializer<ClassicPatternName>, JsonDeserializer<ClassicPatternName> {
    @Override
    public JsonElement serialize(ClassicPatternName src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.name());
    }

    @Override
    public ClassicPatternName deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String name = json.getAsString();
        try {
            return ClassicPatternName.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Unknown pattern: " + name, e);
        }
    }
}
