package com.bralario.jiu.bean

class GetFollowBean {
    var isAward: Boolean? = null
}
