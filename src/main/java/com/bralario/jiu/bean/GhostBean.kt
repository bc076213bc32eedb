package com.bralario.jiu.bean

class GhostBean {
    var pk: Long = 0
    var name: String? = null
    var avatar: String? = null
    var xuhao: Int = 0
}
