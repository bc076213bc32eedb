package com.bralario.jiu.bean

class GetRateBean {
    var isRate: Boolean? = null
}
