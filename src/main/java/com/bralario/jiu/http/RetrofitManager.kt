package com.bralario.jiu.http

import com.bralario.jiu.R
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.base.BaseResponse
import com.bralario.jiu.base.MyApplication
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend calls: each runs on an IO thread and answers the observer on the main thread. The base
 * URL is the base_url setting in the app's resources.
 */
object RetrofitManager {
    private val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(MyApplication.application!!.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    private fun <T> subscribe(observer: BaseObserver<T>, call: Observable<BaseResponse<T>>) {
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    fun getGoods(observer: BaseObserver<List<GoodsBean>>, type: String) = subscribe(observer, api.getGoods(type))

    fun purchase(observer: BaseObserver<PurchaseBean>, body: RequestBody) = subscribe(observer, api.submitOrder(body))

    fun getUserInfo(observer: BaseObserver<UserInfoBean>, body: RequestBody) = subscribe(observer, api.getUserInfo(body))

    fun getRechargeList(observer: BaseObserver<List<CoinsBean>>, body: RequestBody) = subscribe(observer, api.getRechargeList(body))

    fun getLotteryGoods(observer: BaseObserver<CoinsBean>, body: RequestBody) = subscribe(observer, api.getLotteryGoods(body))

    fun payVerify(observer: BaseObserver<VerifyBean>, body: RequestBody) = subscribe(observer, api.payVerify(body))

    fun getPayLink(observer: BaseObserver<String>, body: RequestBody) = subscribe(observer, api.getPayLink(body))

    fun buyAudit(observer: BaseObserver<VerifyBean>, body: RequestBody) = subscribe(observer, api.buyAudit(body))

    fun isRate(observer: BaseObserver<GetRateBean>, body: RequestBody) = subscribe(observer, api.isRate(body))

    fun isFollow(observer: BaseObserver<GetFollowBean>, body: RequestBody) = subscribe(observer, api.isFollow(body))

    fun rate(observer: BaseObserver<RataBean>, body: RequestBody) = subscribe(observer, api.rate(body))

    fun getCoinChangeList(observer: BaseObserver<OrderCoinBean>, body: RequestBody) = subscribe(observer, api.getCoinChangeList(body))

    fun getOrderList(observer: BaseObserver<List<OrderBean>>, body: RequestBody) = subscribe(observer, api.getOrderList(body))

    fun login(observer: BaseObserver<List<GoodsBean>>, body: RequestBody) = subscribe(observer, api.login(body))

    fun getVersionStatus(observer: BaseObserver<VersionStatusBean>, body: RequestBody) = subscribe(observer, api.getVersionStatus(body))
}
