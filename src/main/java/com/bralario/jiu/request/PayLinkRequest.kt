package com.bralario.jiu.request

import com.bralario.jiu.base.BaseRequest

class PayLinkRequest : BaseRequest() {
    var username: String? = null
    var itemId: String? = null
}
