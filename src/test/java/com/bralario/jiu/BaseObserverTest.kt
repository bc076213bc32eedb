package com.bralario.jiu

import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.base.BaseResponse
import com.bralario.jiu.bean.CoinsBean
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.CoinsRequest
import com.bralario.jiu.request.OrderRequest
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseObserverTest : AppTest() {

    private class Probe<T> : BaseObserver<T>() {
        val calls = mutableListOf<Any?>()
        override fun onSuccess(t: T?, msg: String?) { calls.addAll(listOf("success", t, msg)) }
        override fun onFailed(error: String?, errorCode: Int?) { calls.addAll(listOf("failed", error, errorCode)) }
    }

    private fun <T> answer(call: (Probe<T>) -> Unit): List<Any?> {
        val probe = Probe<T>()
        call(probe)
        waitFor("the answer") { probe.calls.isNotEmpty() }
        return probe.calls
    }

    private val nobody get() = OrderRequest().apply { username = "nobody" }.requestBody()

    @Test
    fun code200IsSuccessEvenWithoutMsgAndOtherCodesAndTransportErrorsFail() {
        val list = answer<List<CoinsBean>> { RetrofitManager.getRechargeList(it, CoinsRequest().requestBody()) }
        assertEquals(listOf("success", listOf(100, 550, 1200), "success"),
            listOf(list[0], (list[1] as List<*>).map { (it as CoinsBean).coin }, list[2]))
        assertEquals(listOf("failed", "Member not found", 404), answer<UserInfoBean> { RetrofitManager.getUserInfo(it, nobody) })
        val noMsg = Probe<String>().apply { onNext(BaseResponse<String>().apply { code = 200; data = "link" }) }
        assertEquals(listOf("success", "link", null), noMsg.calls)
        server.stop()
        val lost = answer<UserInfoBean> { RetrofitManager.getUserInfo(it, nobody) }
        assertEquals(listOf("failed", true, null), listOf(lost[0], lost[1].toString().contains("Failed to connect"), lost[2]))
    }
}
