package com.bralario.jiu.bean

class OrderCoinBean {
    var list: List<ListBean>? = null

    class ListBean {
        var biz: String? = null
        var amount: Int? = null
        var time: String? = null
    }
}
