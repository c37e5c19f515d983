/*
 * Gson deserializer for Category that ignores its input and yields null for every element.
 */
package org.galdalin.ringtonesen.data.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.galdalin.ringtonesen.data.entity.Category;

/**
 * 未实现的Category反序列化器，始终返回null
 */
public class CategoryDeserializer implements JsonDeserializer<Category> {
    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A list parsed with this registered gets one null entry per JSON element instead of
        // Category objects.
        return null;
    }
}
