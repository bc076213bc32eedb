/*
 * Fills item_order_record rows with each OrderBean's biz, coin, progress, time and bizType.
 */
package com.bralario.jiu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.bean.OrderBean

class OrderServiceAdapter(data:MutableList<OrderBean>?): BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order_record, data) {
    override fun convert(helper: BaseViewHolder, item: OrderBean?) {

        // Only coin is stringified, so a null item shows "null" for it while other fields pass
        // null to setText.
        helper.setText(R.id.textView19, item?.biz)
            .setText(R.id.textView21, item?.coin.toString())
            .setText(R.id.textView26, item?.progress)
            .setText(R.id.textView29, item?.time)
            .setText(R.id.textView28, item?.bizType)
    }

}
