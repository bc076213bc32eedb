package com.bralario.jiu.bean

class OrderBean {
    var biz: String? = null
    var coin: Int? = null
    var progress: String? = null
    var time: String? = null
    var bizType: String? = null
}
