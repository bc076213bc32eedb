package com.bralario.jiu.bean

class LikesUserBean {
    var users: List<LikesUserLiteBean>? = null
}
