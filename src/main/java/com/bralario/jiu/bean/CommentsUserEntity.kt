package com.bralario.jiu.bean

class CommentsUserEntity {
    var comments: List<CommentsBean>? = null
    var next_max_id: String = ""

    class CommentsBean {
        var user: CommentUserBean? = null
    }
}
