/*
 * Converts between JSON and objects with a new default Gson per call; pass a TypeToken's type to
 * fromJson for generic targets.
 */
package com.velvetix.blgproject.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class MyGson {
    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        T t = gson.fromJson(json, type);
        return t;//使用泛型方法，不需要转换类型
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }
}
