package com.bralario.jiu.bean

class RataBean {
    var bonus: Int? = null
}
