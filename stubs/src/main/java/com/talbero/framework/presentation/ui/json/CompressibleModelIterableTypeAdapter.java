/* Stand-in for the platform's com.talbero.framework.presentation.ui.json.CompressibleModelIterableTypeAdapter, which is not in this tree. */
package com.talbero.framework.presentation.ui.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** Writes a collection of compressible models as a JSON array holding each model's array of field values. */
public class CompressibleModelIterableTypeAdapter implements JsonSerializer<Iterable<? extends StringCompressibleModel>> {

    private final CompressibleModelSerializer _modelSerializer = new CompressibleModelSerializer();

    @Override
    public JsonElement serialize(Iterable<? extends StringCompressibleModel> inModels, Type inType, JsonSerializationContext inContext) {
        JsonArray array = new JsonArray();
        for (StringCompressibleModel model : inModels) {
            array.add(model == null ? null : _modelSerializer.serialize(model, model.getClass(), inContext));
        }
        return array;
    }
}
