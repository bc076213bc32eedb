/*
 * Shows each post's first image, like and comment counts, and an engagement rate against the
 * follower count saved in preferences.
 */
package com.bralario.jiu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.bean.Postbean
import com.bralario.jiu.util.GlideManager
import com.bralario.jiu.util.SharePrefenceUtil

class PostAdapter(data:MutableList<Postbean.ItemsBean>): BaseQuickAdapter<Postbean.ItemsBean, BaseViewHolder>(R.layout.item_likes, data) {
    override fun convert(helper: BaseViewHolder, item: Postbean.ItemsBean) {
        // Throws when image_versions is null or empty, since the first entry is read unchecked.
        GlideManager.loadImage(mContext, item.image_versions!![0].url, helper.getView(R.id.imageView) as ImageView, GlideManager.getOptions())
        // engagement rate: (comments + likes) relative to the stored follower count
        val ratio =
            (item.comment_count.toDouble() + item.like_count.toDouble()) / (SharePrefenceUtil.getStringValue("followers").toDouble())
        // Rate is a percentage with two decimals: 30 comments plus 70 likes over 2000 followers
        // gives 0.05, shown as 5.00.
        val ratioDecimal = String.format("%.2f", ratio * 100)
        helper.setText(R.id.erText, "" + ratioDecimal)
            .setText(R.id.textView8, item.like_count.toString())
            .setText(R.id.textView9, item.comment_count.toString())
    }
}
