/*
 * Wraps one shared Gson instance that leaves HTML characters unescaped, writes null fields, and
 * writes whole-valued doubles as integers. The parse methods turn empty input or the literal text
 * null into a null result.
 */
package com.hyphenate.easeui.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtil {
    // Doubles without a fractional part are written as integers
    private static final Gson G = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
        @Override
        public JsonElement serialize(Double aDouble, Type type, JsonSerializationContext jsonSerializationContext) {
            Integer value = (int) Math.round(aDouble);
            // 3.0 rounds to 3 and compares equal, so it is written as 3. 2.5 rounds to 3, which
            // differs, so it stays 2.5.
            if (value == aDouble.doubleValue()) return new JsonPrimitive(value);
            return new JsonPrimitive(aDouble);
        }
    }).disableHtmlEscaping()
            .serializeNulls()
            .create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || TextUtils.equals("null", json))
            return null;
        try {
            return G.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }


    /**
     * Unlike the Class overload, this one lets a JsonSyntaxException reach the caller. A Type
     * allows generic targets such as lists to be parsed.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || TextUtils.equals("null", json))
            return null;
        return G.fromJson(json, type);
    }

    public static <T> String toJson(T t) {
        return G.toJson(t);
    }

    public static String paramValue2String(Object value) {
        // Strings are returned as they are, without the quotes toJson would add.
        if (value instanceof String)
            return (String) value;
        return toJson(value);
    }


}
