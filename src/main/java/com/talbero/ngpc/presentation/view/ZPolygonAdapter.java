/*
 * Converts polygons to and from a single JSON string primitive using ZPolygon's compressed string
 * form; the Gson entry points delegate to public single-argument overloads that callers can also
 * use directly.
 */
package com.talbero.ngpc.presentation.view;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talbero.framework.zk.view.map.ZPolygon;

import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;

public class ZPolygonAdapter implements JsonSerializer<ZPolygon>, JsonDeserializer<ZPolygon> {

    @Override
    public JsonElement serialize(ZPolygon inSrc, Type inTypeOfSrc, JsonSerializationContext inContext) {
        return serialize(inSrc);
    }

    public JsonElement serialize(ZPolygon inSrc) {
        return new JsonPrimitive(ZPolygon.toCompressedPolygonString(inSrc));
    }

    @Override
    @Nullable
    public ZPolygon deserialize(JsonElement inJsonElement, Type inType, JsonDeserializationContext inJsonDeserializationContext) throws JsonParseException {
        return deserialize(inJsonElement);
    }

    @Nullable
    public ZPolygon deserialize(JsonElement inJsonElement) throws JsonParseException {
        // A Java null element yields null; any other element is read with getAsString, so it must
        // be a string primitive.
        return inJsonElement != null
                ? ZPolygon.fromCompressedPolygonString(inJsonElement.getAsString())
                : null;
    }
}
