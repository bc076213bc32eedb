package com.bralario.jiu.request

import com.bralario.jiu.base.BaseRequest

class RateRequest : BaseRequest() {
    var username: String? = null
}
