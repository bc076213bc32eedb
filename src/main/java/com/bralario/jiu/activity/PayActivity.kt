package com.bralario.jiu.activity

import android.webkit.WebViewClient
import com.bralario.jiu.R
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.databinding.ActivityPayBinding
import com.gyf.immersionbar.ImmersionBar

/**
 * Shows the PayPal checkout page whose "url" the backend gave.
 */
class PayActivity : BaseActivity<ActivityPayBinding>() {

    override fun getLayout(): Int = R.layout.activity_pay

    override fun initData() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener { finish() }
        mBindView.webView.webViewClient = WebViewClient()
        mBindView.webView.settings.javaScriptEnabled = true
        mBindView.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
