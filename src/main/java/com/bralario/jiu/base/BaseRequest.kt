/*
 * Common request fields that requestBody serializes with fastjson, including subclass fields, into
 * a UTF-8 JSON body.
 */
package com.bralario.jiu.base

import com.alibaba.fastjson.JSON
import com.bralario.jiu.util.SharePrefenceUtil
import okhttp3.MediaType
import okhttp3.RequestBody

open class BaseRequest {
     var app:String = "com.bralario.jiu"
    var appVersion:String= "1.1"
    var buildNo:String = ""
    var ts: String =""
    var udid = ""
    /**
     * idfa is read from preferences once, when each request object is constructed.
     */
    var idfa: String? = SharePrefenceUtil.getStringValue("first")
    var model = ""
    var idfv = ""
    var term = 1
    fun requestBody(): RequestBody
    {
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), JSON.toJSONString(this))
    }
}
