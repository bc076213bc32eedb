package com.bralario.jiu.base

/**
 * The backend's answer: code 200 is success, msg its message, data the payload.
 */
class BaseResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
