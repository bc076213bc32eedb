package com.bralario.jiu.bean

import com.bralario.jiu.base.BaseRequest

class SubmitOrderRequest : BaseRequest() {
    var username: String? = null
    var goodsId: String? = null
    var link: String? = null
}
