package com.bralario.jiu.bean

import org.litepal.crud.LitePalSupport

class FollowersUserBean : LitePalSupport() {
    var pk: Long = 0
    var username: String? = null
    var profile_pic_url: String? = null
}
