package com.valmeza.etas.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson of the SDK's JSON models: fields by their names, nulls left out, no HTML escaping (the
 * Base64 messages keep their '=').
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getAllJson() {
        return GSON;
    }
}
