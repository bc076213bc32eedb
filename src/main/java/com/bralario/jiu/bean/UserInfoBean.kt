package com.bralario.jiu.bean

class UserInfoBean {
    var amount: Int = 0
}
