/* Stand-in for the platform's com.talbero.argo.util.GsonInterfaceAdapter, which is not in this tree. */
package com.talbero.argo.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for values declared by an interface (ValueHolder, Serializable): a value is written as its concrete
 * class name ("CLASSNAME") and its own JSON ("DATA"), and read back into that class.
 */
public class GsonInterfaceAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {
    private static final String CLASSNAME = "CLASSNAME";
    private static final String DATA = "DATA";

    @Override
    public JsonElement serialize(Object inValue, Type inType, JsonSerializationContext inContext) {
        JsonObject json = new JsonObject();
        json.addProperty(CLASSNAME, inValue.getClass().getName());
        json.add(DATA, inContext.serialize(inValue, inValue.getClass()));
        return json;
    }

    @Override
    public Object deserialize(JsonElement inJson, Type inType, JsonDeserializationContext inContext) {
        JsonObject json = inJson.getAsJsonObject();
        if (!json.has(CLASSNAME)) {
            throw new JsonParseException("no " + CLASSNAME + " in " + inJson);
        }
        String className = json.get(CLASSNAME).getAsString();
        try {
            return inContext.deserialize(json.get(DATA), Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new JsonParseException("unknown class " + className, e);
        }
    }
}
