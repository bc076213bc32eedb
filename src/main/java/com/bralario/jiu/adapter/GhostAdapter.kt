/*
 * Shows each GhostBean's name and GlideManager-loaded avatar in an item_ghost row.
 */
package com.bralario.jiu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.bean.GhostBean
import com.bralario.jiu.util.GlideManager

class GhostAdapter(data:List<GhostBean>): BaseQuickAdapter<GhostBean, BaseViewHolder>(R.layout.item_ghost, data) {

    override fun convert(helper: BaseViewHolder, item: GhostBean?) {

        // A null item or name prints as the text "null", since toString runs on the nullable
        // value.
        helper.setText(R.id.tv_name, item?.name.toString() + "")
        GlideManager.loadHeadImage(mContext, item?.avatar, helper.getView(R.id.iv_avatar) as ImageView, GlideManager.getHeadOptions())
    }

}
