/*
 * Converts a string-keyed map to a JSON string using Gson.
 */
package com.lanretra.tao.module

import com.google.gson.Gson

object RequestBodyUtils {
    fun toRequestBody(map: Map<String,Any>):String{
        // Builds a new Gson instance on every call.
        return Gson().toJson(map)
    }
}
