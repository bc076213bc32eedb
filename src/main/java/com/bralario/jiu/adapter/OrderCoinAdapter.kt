/*
 * Fills item_order_coins rows with each list entry's biz, amount and time.
 */
package com.bralario.jiu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.bean.OrderCoinBean

class OrderCoinAdapter(data:MutableList<OrderCoinBean.ListBean>?): BaseQuickAdapter<OrderCoinBean.ListBean, BaseViewHolder>(R.layout.item_order_coins, data) {

    override fun convert(helper: BaseViewHolder, item: OrderCoinBean.ListBean?) {
        // A null item makes amount read "null", whereas biz and time pass null straight to
        // setText.
        helper.setText(R.id.textView30, item?.biz)
            .setText(R.id.textView34, item?.amount.toString())
            .setText(R.id.textView32, item?.time)
    }

}
