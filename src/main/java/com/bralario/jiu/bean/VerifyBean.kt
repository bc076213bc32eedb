package com.bralario.jiu.bean

class VerifyBean {
    var lotteryAmount: Int? = null
}
