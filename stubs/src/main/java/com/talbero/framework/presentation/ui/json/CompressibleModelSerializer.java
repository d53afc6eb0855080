/* Stand-in for the platform's com.talbero.framework.presentation.ui.json.CompressibleModelSerializer, which is not in this tree. */
package com.talbero.framework.presentation.ui.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** Writes a compressible model as the JSON array of its field values (each written by the context). */
public class CompressibleModelSerializer implements JsonSerializer<StringCompressibleModel> {

    @Override
    public JsonElement serialize(StringCompressibleModel inModel, Type inType, JsonSerializationContext inContext) {
        JsonArray array = new JsonArray();
        for (Object value : inModel.getFieldValues()) {
            array.add(inContext.serialize(value));
        }
        return array;
    }
}
