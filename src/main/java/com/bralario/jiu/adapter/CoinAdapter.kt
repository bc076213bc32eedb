/*
 * Fills each item_coins row with a CoinsBean's coin count and dollar-prefixed price.
 */
package com.bralario.jiu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.bean.CoinsBean

class CoinAdapter(data:MutableList<CoinsBean>?): BaseQuickAdapter<CoinsBean, BaseViewHolder>(R.layout.item_coins, data) {

    override fun convert(helper: BaseViewHolder, item: CoinsBean?) {
        // A null item throws here rather than showing an empty row.
        helper.setText(R.id.coinText, item!!.coin.toString())
            .setText(R.id.textView3, "$" + item.price)
        // Taps on the button go to the adapter's child-click listener rather than the row's item
        // click.
        helper.addOnClickListener(R.id.button)

    }

}
