package com.bralario.jiu.bean

class CoinsBean {
    var coin: Int = 0
    var price: String? = null
    var iapProductId: String? = null
    var itemId: String? = null
}
