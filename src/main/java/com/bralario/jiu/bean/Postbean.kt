package com.bralario.jiu.bean

class Postbean {
    var items: List<ItemsBean>? = null
    var next_max_id: String? = null

    class ItemsBean {
        var pk: Long = 0
        var code: String? = null
        var media_type: Int = 0
        var like_count: Int = 0
        var comment_count: Int = 0
        var image_versions: List<ImageVersionsBean>? = null
    }

    class ImageVersionsBean {
        var url: String? = null
    }
}
