package com.bralario.jiu.base

import androidx.multidex.MultiDexApplication
import com.bralario.jiu.http.OkHttpClientManager
import com.bralario.jiu.util.SharePrefenceUtil
import com.lzy.okgo.OkGo
import org.litepal.LitePal

class MyApplication: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // This is set first, so the companion reference is ready before the steps below use it.
        application = this

       LitePal.initialize(this)

        // OkGo's client is set before onCreate returns, so the first screen's requests use it.
        OkGo.getInstance().init(application).setOkHttpClient(OkHttpClientManager.createOkhttp(this))

        SharePrefenceUtil.getInstance(this)

    }

    companion object{
        var application: MyApplication? =null
    }

}
