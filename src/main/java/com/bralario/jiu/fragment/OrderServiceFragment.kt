/*
 * Shows the order list for the username stored in preferences in a vertical list, using a single
 * request with no page number. initData sends the request, then sets up the layout manager and an
 * adapter that starts empty. The success callback swaps in the whole result, so each response
 * replaces what was shown, and a failure leaves the list unchanged.
 */
package com.bralario.jiu.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.bralario.jiu.R
import com.bralario.jiu.adapter.OrderServiceAdapter
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.OrderBean
import com.bralario.jiu.databinding.FragmentOrderBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.util.SharePrefenceUtil

class OrderServiceFragment : BaseFragment<FragmentOrderBinding>() {

    var adapter: OrderServiceAdapter? = null

    override fun getLayout(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {
        getData()
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        mBindView.mRecyclerView.layoutManager = manager
        adapter = OrderServiceAdapter(null)
        mBindView.mRecyclerView.adapter = adapter
    }

    private fun getData() {
        val request = OrderRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.getOrderList(object :
            BaseObserver<List<OrderBean>>() {
            override fun onSuccess(t: List<OrderBean>?, msg: String?) {
                // setNewData replaces the adapter's contents instead of appending, which fits a
                // request that asks for no page.
                adapter?.setNewData(t)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }
        }, request.requestBody())
    }
}
