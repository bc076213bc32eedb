/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable that emits
 * the BaseResponse wrapper around a typed payload. Every call except getGoods posts a prebuilt
 * RequestBody, so callers serialize their own request object, as the fragments do with
 * requestBody(). The interface fixes only the path and the payload type. getGoods instead uses a
 * GET and puts its type into the URL path. Paths are relative and resolve against the base URL of
 * the Retrofit instance that builds this interface.
 */
package com.bralario.jiu.http

import com.bralario.jiu.base.BaseResponse
import com.bralario.jiu.bean.CoinsBean
import com.bralario.jiu.bean.GetFollowBean
import com.bralario.jiu.bean.GetRateBean
import com.bralario.jiu.bean.GoodsBean
import com.bralario.jiu.bean.OrderBean
import com.bralario.jiu.bean.OrderCoinBean
import com.bralario.jiu.bean.PurchaseBean
import com.bralario.jiu.bean.RataBean
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.bean.VerifyBean
import com.bralario.jiu.bean.VersionStatusBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit generates the implementation from these annotations. A new endpoint needs its verb,
 * path and response type declared here, and the generic type must match the JSON the server sends,
 * because the converter parses the response into that type.
 */
interface ApiService {

    //获取金币购买选项
    @POST("api/recharge/item/list")
    fun getRechargeList(
        @Body body: RequestBody
    ): Observable<BaseResponse<List<CoinsBean>>>

    //登录接口
    @POST("api/member/info/submit")
    fun login(
        @Body body: RequestBody
    ): Observable<BaseResponse<List<GoodsBean>>>

    //提交订单
    @POST("api/order/submit")
    fun submitOrder(
        @Body body: RequestBody
    ): Observable<BaseResponse<PurchaseBean>>

    //返回订单链接
    @POST("api/recharge/paypal/checkout")
    fun getPayLink(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>

    /**
     * Same path as submitOrder, but returning a goods list.
     */
    @POST("api/order/submit")
    fun submit(
        @Body body: RequestBody
    ): Observable<BaseResponse<List<GoodsBean>>>

    //检查订单
    @POST("api/recharge/googlePay/verify")
    fun payVerify(
        @Body body: RequestBody
    ): Observable<BaseResponse<VerifyBean>>

    //查询订单列表
    @POST("api/order/list")
    fun getOrderList(
        @Body body: RequestBody
    ): Observable<BaseResponse<List<OrderBean>>>

    //查询金币列表
    @POST("api/recharge/changeList")
    fun getCoinChangeList(
        @Body body: RequestBody
    ): Observable<BaseResponse<OrderCoinBean>>

    //判断关注是否赠送
    @POST("api/follow/isAward")
    fun isFollow(
        @Body body: RequestBody
    ): Observable<BaseResponse<GetFollowBean>>

    //判断好评是否赠送
    @POST("api/rate/isRateBonus")
    fun isRate(
        @Body body: RequestBody
    ): Observable<BaseResponse<GetRateBean>>

    //好评提交
    @POST("api/rate/submit")
    fun rate(
        @Body body: RequestBody
    ): Observable<BaseResponse<RataBean>>

    //获取版本状态
    @POST("api/system/sysparamsAll")
    fun getVersionStatus(
        @Body body: RequestBody
    ): Observable<BaseResponse<VersionStatusBean>>

    //抽取金币赠品
    @POST("api/recharge/item/lottery")
    fun getLotteryGoods(
        @Body body: RequestBody
    ): Observable<BaseResponse<CoinsBean>>

    //通过Type获取商品
    @GET("api/goods/list/{type}")
    fun getGoods(
        @Path("type") type: String
    ): Observable<BaseResponse<List<GoodsBean>>>

    //Google购买校验接口
    @POST("api/item/audit/buy")
    fun buyAudit(
        @Body body: RequestBody
    ): Observable<BaseResponse<VerifyBean>>

    //获取用户信息接口
    @POST("api/member/info")
    fun getUserInfo(
        @Body body: RequestBody
    ): Observable<BaseResponse<UserInfoBean>>
}
