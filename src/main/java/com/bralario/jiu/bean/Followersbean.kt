package com.bralario.jiu.bean

import com.google.gson.annotations.SerializedName

class Followersbean {
    var users: List<FollowersUserBean>? = null
    @SerializedName("big_list")
    var isBig_list: Boolean = false
    var next_max_id: String? = null
}
