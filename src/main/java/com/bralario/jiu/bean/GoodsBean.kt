package com.bralario.jiu.bean

class GoodsBean {
    var goodsId: Int? = null
    var quantity: Int = 0
    var price: Int = 0
}
