/*
 * Shows the coin change history for the username stored in preferences as a paged vertical list.
 * initData sends the first request, then sets up the layout manager and the adapter. Each response
 * passes through getData's observer, which appends rows and tells the adapter whether another page
 * can follow. The page counter is shared between the load-more callback and getData, so it has to
 * be raised before each follow-up request.
 */
package com.bralario.jiu.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.bralario.jiu.R
import com.bralario.jiu.adapter.OrderCoinAdapter
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.OrderCoinBean
import com.bralario.jiu.databinding.FragmentOrderBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.OrderCoinRequest
import com.bralario.jiu.util.SharePrefenceUtil

class OrderCoinsFragment : BaseFragment<FragmentOrderBinding>() {

    var adapter: OrderCoinAdapter? = null
    /**
     * Page number sent with each request, starting at 1; only the load-more callback raises it,
     * and nothing here resets it.
     */
    private var page = 1

    override fun getLayout(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {
        getData()
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        mBindView.mRecyclerView.layoutManager = manager
        adapter = OrderCoinAdapter(null)
        // Scrolling to the end of a full page asks for the next one.
        adapter?.setOnLoadMoreListener({
            page++
            getData()
        }, mBindView.mRecyclerView)
        mBindView.mRecyclerView.adapter = adapter
    }

    private fun getData() {
        val request = OrderCoinRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        request.setPageNum(page)
        RetrofitManager.getCoinChangeList(object :
            BaseObserver<OrderCoinBean>() {
            override fun onSuccess(t: OrderCoinBean?, msg: String?) {
                // A page shorter than 100 entries means there is nothing more to load
                if (t?.list!!.size < 100) {
                    adapter?.loadMoreEnd()
                } else {
                    adapter?.loadMoreComplete()
                }
                // Rows are appended rather than replaced, so earlier pages stay visible: if page 1
                // returns 100 rows and page 2 returns 40, the list ends with 140 rows and
                // load-more is closed.
                adapter?.addData(t?.list!!)
            }

            override fun onFailed(error: String?, errorCode: Int?) {
            }
        }, request.requestBody())
    }
}
